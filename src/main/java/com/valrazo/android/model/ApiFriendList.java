package com.valrazo.android.model;

/**
 * Users of /api/user/fans_list and /api/user/follow_list.
 */
public class ApiFriendList extends ApiListBase<ItemUser> {
}
