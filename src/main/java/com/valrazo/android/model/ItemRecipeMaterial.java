package com.valrazo.android.model;

/**
 * One material of a recipe: material id, measure id and amount.
 */
public class ItemRecipeMaterial {
    public int inid;
    public int meid;
    public int num;
}
