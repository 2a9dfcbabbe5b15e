package com.valrazo.android.model;

import java.io.Serializable;

/**
 * One photo of the user's album; fid 0 means no picture.
 */
public class ItemAlbum implements Serializable {
    private int fid;

    public int getFid() {
        return fid;
    }
}
