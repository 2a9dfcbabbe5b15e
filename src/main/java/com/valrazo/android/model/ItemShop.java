/*
 * A serializable goods record read through getters. num is the only field with a setter, so the
 * quantity is the one value callers change after the object is filled. getItemPic gives a picture
 * id by position without callers checking the list.
 */
package com.valrazo.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item, also a cart row. Prices in fen.
 */
public class ItemShop implements Serializable {
    private int gid;
    private int shid;
    private int reid;
    private String title;
    private String info;
    private String brand;
    private String norms;
    private String local;
    private String period;
    private String company_info;
    private int price;
    private int is_promote;
    private int promote_price;
    private int freight;
    private int com_count;
    private int num;
    /**
     * May be null; getItemPic checks for that.
     */
    private List<Integer> pics;

    public int getGid() {
        return gid;
    }

    public int getShid() {
        return shid;
    }

    public int getReid() {
        return reid;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getBrand() {
        return brand;
    }

    public String getNorms() {
        return norms;
    }

    public String getLocal() {
        return local;
    }

    public String getPeriod() {
        return period;
    }

    public String getCompany_info() {
        return company_info;
    }

    public int getPrice() {
        return price;
    }

    public int getIs_promote() {
        return is_promote;
    }

    public int getPromote_price() {
        return promote_price;
    }

    public int getFreight() {
        return freight;
    }

    public int getCom_count() {
        return com_count;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<Integer> getPics() {
        return pics;
    }

    /**
     * The picture id at index, 0 when there is none.
     */
    public int getItemPic(int index) {
        // Only a null list or an index past the end gives 0, and a negative index still reaches
        // get and throws. With pics [5, 9], index 1 gives 9 and index 2 gives 0.
        return pics != null && index < pics.size() ? pics.get(index) : 0;
    }
}
