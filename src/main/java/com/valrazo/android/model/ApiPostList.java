package com.valrazo.android.model;

/**
 * Posts of /api/friend/list.
 */
public class ApiPostList extends ApiListBase<ItemPost> {
}
