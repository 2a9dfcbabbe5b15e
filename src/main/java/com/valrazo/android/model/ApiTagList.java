package com.valrazo.android.model;

/**
 * Both tag trees, /api/tags/all.
 */
public class ApiTagList extends ApiListBase<ItemTag> {
}
