package com.valrazo.android.model;

/**
 * The order info string handed to the payment SDK, /api/pay/get_order.
 */
public class ApiGetOrder extends ApiBase {
    public String dat;
}
