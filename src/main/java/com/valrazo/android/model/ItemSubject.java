package com.valrazo.android.model;

import java.io.Serializable;

/**
 * A subject of the food tab.
 */
public class ItemSubject implements Serializable {
    public int suid;
    public String fid;
    public String title;
}
