package com.valrazo.android.model;

/**
 * The cook of /api/cook/info, read as name and picture only.
 */
public class ApiCooker extends ApiBase {
    public Cooker dat;

    public static class Cooker {
        public String name;
        public String pic;
    }
}
