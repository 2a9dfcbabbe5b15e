package com.valrazo.android.model;

/**
 * Events of /api/act/list.
 */
public class ApiActivityList extends ApiListBase<ItemAcitivity> {
}
