package com.valrazo.android.model;

/**
 * Envelope of every response: code 0 means success, msg says why otherwise.
 */
public class ApiBase {
    public int code;
    public String msg;
}
