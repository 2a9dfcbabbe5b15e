package com.valrazo.android.model;

import java.io.Serializable;

/**
 * A user's photo of a cooked recipe.
 */
public class ItemRecipeWork implements Serializable {
    public int oid;
    public String fid;
    public String nickname;
    public String content;
}
