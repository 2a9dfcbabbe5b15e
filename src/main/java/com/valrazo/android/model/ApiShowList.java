package com.valrazo.android.model;

/**
 * Shows of /api/video/list and /api/user/collect_video.
 */
public class ApiShowList extends ApiListBase<ItemShow> {
}
