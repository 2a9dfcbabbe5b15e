package com.valrazo.android.model;

/**
 * The tracking number and carrier of a shipped order, /api/express/info.
 */
public class ApiExpressInfo extends ApiBase {
    public Express dat;

    public static class Express {
        public String logisticCode;
        public String mail;
    }
}
