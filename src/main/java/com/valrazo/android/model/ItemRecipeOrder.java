/*
 * Holds one goods item of a recipe as a Serializable, so it can travel in a Bundle. Most fields
 * are read-only. norms and num have setters, so a screen can record the chosen spec and quantity
 * on the item itself.
 */
package com.valrazo.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item of a recipe. Prices in fen.
 */
public class ItemRecipeOrder implements Serializable {
    private int gid;
    private int reid;
    private String title;
    private String norms;
    private String local;
    /**
     * Stored in fen like promote_price, so 1250 stands for 12.50 yuan.
     */
    private int price;
    private int is_promote;
    private int promote_price;
    private int num;
    /**
     * Picture ids here are Integers, unlike the String[] pics of ItemRecipe.
     */
    private List<Integer> pics;

    public int getGid() {
        return gid;
    }

    public int getReid() {
        return reid;
    }

    public String getTitle() {
        return title;
    }

    public String getNorms() {
        return norms;
    }

    public void setNorms(String norms) {
        this.norms = norms;
    }

    public String getLocal() {
        return local;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<Integer> getPics() {
        return pics;
    }
}
