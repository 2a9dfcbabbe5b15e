package com.valrazo.android.model;

/**
 * A material (ingredient) name by id.
 */
public class ItemMaterial {
    public int inid;
    public String title;
}
