package com.valrazo.android.model;

/**
 * A measure (unit) name by id.
 */
public class ItemMeasure {
    public int meid;
    public String metrics;
}
