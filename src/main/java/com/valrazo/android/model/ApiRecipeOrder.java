package com.valrazo.android.model;

/**
 * Goods of a recipe, /api/recipe/goods.
 */
public class ApiRecipeOrder extends ApiListBase<ItemRecipeOrder> {
}
