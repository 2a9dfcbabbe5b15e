package com.valrazo.android.model;

import java.io.Serializable;

/**
 * An event (聚会). Prices in fen; norms and num are set by the order screens.
 */
public class ItemAcitivity implements Serializable {
    public int aid;
    public int acid;
    public String fid;
    public String title;
    public String info;
    public String address;
    public int price;
    public String norms;
    public int num;
}
