package com.valrazo.android.model;

import java.io.Serializable;

/**
 * A comment; only the cursor of its own kind (creid, cfrid or cvid) is set.
 */
public class ItemComment implements Serializable {
    public int creid;
    public int cfrid;
    public int cvid;
    public String pic;
    public String nickname;
    public String text;
    /** seconds since the epoch */
    public String add_time;
}
