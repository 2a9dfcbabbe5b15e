package com.valrazo.android.model;

import java.io.Serializable;

/**
 * A post of the friend feed; id_type 2 links the recipe.
 */
public class ItemPost implements Serializable {
    public int frid;
    public long uid;
    public String pic;
    public String nickname;
    public String title;
    /** seconds since the epoch */
    public String add_time;
    public int com_count;
    public int agree_count;
    public int id_type;
    public ItemRecipe recipe;
    public String[] pics;
}
