package com.valrazo.android.model;

/**
 * Recipes of /api/recipe/list, /api/recipe/one and /api/user/collect_recipe.
 */
public class ApiRecipeList extends ApiListBase<ItemRecipe> {
}
