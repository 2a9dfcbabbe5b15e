package com.valrazo.android.model;

import java.io.Serializable;

/**
 * One step of a recipe or show: a picture id (empty for none) and its text.
 */
public class ItemRecipeStep implements Serializable {
    public String pid;
    public String info;
}
