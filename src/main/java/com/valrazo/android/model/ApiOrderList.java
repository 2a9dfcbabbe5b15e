package com.valrazo.android.model;

/**
 * Orders of /api/pay/v2/order_list.
 */
public class ApiOrderList extends ApiListBase<ItemOrder> {
}
