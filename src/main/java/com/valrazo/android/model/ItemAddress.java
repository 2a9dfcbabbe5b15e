/*
 * Holds one delivery address. The fields are private, with getters and no setters or constructor,
 * so code that uses the class can only read them.
 */
package com.valrazo.android.model;

import java.io.Serializable;

/**
 * A delivery address of the user.
 */
public class ItemAddress implements Serializable {
    private int aid;
    private String name;
    private String tel;
    private String mail;
    private String details;

    public int getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getMail() {
        return mail;
    }

    public String getDetails() {
        return details;
    }
}
