package com.valrazo.android.model;

import java.io.Serializable;

/**
 * A cooking show (video) by a cook, for a recipe. coid is set in the collection list.
 */
public class ItemShow implements Serializable {
    public int vid;
    public int cid;
    public int reid;
    public int coid;
    public String url;
    public String fid;
    public String title;
    public String info;
    public int com_count;
}
