/*
 * Holds one cook profile with private fields and a getter for each, and no setters. Unlike most
 * models here, it does not implement Serializable, so it cannot be passed through
 * Bundle.putSerializable.
 */
package com.valrazo.android.model;

/**
 * A cook of the shows.
 */
public class ItemCook {
    private String pic;
    private String name;
    private String country;
    /**
     * An int, so it reads as 0 when no value was ever set.
     */
    private int age;
    private String language;
    private String job;
    private String info;

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public int getAge() {
        return age;
    }

    public String getLanguage() {
        return language;
    }

    public String getJob() {
        return job;
    }

    public String getInfo() {
        return info;
    }
}
