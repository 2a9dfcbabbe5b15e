package com.valrazo.android.model;

/**
 * Works of a recipe, /api/works/list.
 */
public class ApiWorkList extends ApiListBase<ItemRecipeWork> {
}
