package com.valrazo.android.model;

import java.io.Serializable;

/**
 * A recipe. id and coid are set in the collection list.
 */
public class ItemRecipe implements Serializable {
    public int reid;
    public int id;
    public int coid;
    public String title;
    public String info;
    public String propose;
    public String[] pics;
    public int com_count;
}
