package com.valrazo.android.model;

/**
 * The cook of /api/cook/info, read through getters.
 */
public class ApiCookInfo extends ApiBase {
    public ItemCook dat;
}
