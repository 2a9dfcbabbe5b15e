package com.valrazo.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order: type 0 holds goods, type 1 activities. status 0 unpaid, 1 to ship, 2 shipped,
 * 3 completed.
 */
public class ItemOrder implements Serializable {
    public int oid;
    public int type;
    public int status;
    public String title;
    public String name;
    public String phone;
    public String addre_info;
    public List<ItemShop> goods;
    public List<ItemAcitivity> activity;

    /**
     * Null when there is no such goods item.
     */
    public ItemShop getItemGood(int index) {
        return goods != null && index < goods.size() ? goods.get(index) : null;
    }

    /**
     * Null when there is no such activity.
     */
    public ItemAcitivity getItemActivity(int index) {
        return activity != null && index < activity.size() ? activity.get(index) : null;
    }
}
