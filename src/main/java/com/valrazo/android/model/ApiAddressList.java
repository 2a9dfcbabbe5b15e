package com.valrazo.android.model;

/**
 * Addresses of /api/user/address.
 */
public class ApiAddressList extends ApiListBase<ItemAddress> {
}
