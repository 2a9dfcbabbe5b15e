package com.valrazo.android.model;

/**
 * A tag; pid 0 marks a first-level tag, else the parent's tid. tid < 33 are recipe categories,
 * tid >= 33 goods categories.
 */
public class ItemTag {
    private int tid;
    private int pid;
    private int fid;
    private String tag;

    public int getTid() {
        return tid;
    }

    public int getPid() {
        return pid;
    }

    public int getFid() {
        return fid;
    }

    public String getTag() {
        return tag;
    }
}
