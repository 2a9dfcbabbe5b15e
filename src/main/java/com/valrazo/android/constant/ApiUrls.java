package com.valrazo.android.constant;

/**
 * URLs of the files (pictures, videos) on the server. "0" or "" means no picture.
 */
public class ApiUrls {
    public static final String HOST = "http://203.0.113.1:3005";

    public static String getFileUrl(String id) {
        return HOST + "/api/file/" + id;
    }

    /**
     * "" for id 0, never null.
     */
    public static String getFileUrl(int id) {
        return id == 0 ? "" : getFileUrl(String.valueOf(id));
    }

    /**
     * The file in a size variant (2 for thumbnails).
     */
    public static String getFileUrl(int size, String id) {
        return getFileUrl(id) + "?size=" + size;
    }

    public static String getVideoUrl(String name) {
        return getFileUrl(name);
    }
}
