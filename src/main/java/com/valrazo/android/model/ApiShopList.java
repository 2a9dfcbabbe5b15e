package com.valrazo.android.model;

/**
 * Goods of /api/goods/list and the cart, /api/shop/list.
 */
public class ApiShopList extends ApiListBase<ItemShop> {
}
