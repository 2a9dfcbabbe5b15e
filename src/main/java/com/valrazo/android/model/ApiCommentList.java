package com.valrazo.android.model;

/**
 * Comments of /api/recipe/com, /api/friend/com and /api/video/com.
 */
public class ApiCommentList extends ApiListBase<ItemComment> {
}
