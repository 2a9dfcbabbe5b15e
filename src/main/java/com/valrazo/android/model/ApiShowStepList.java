package com.valrazo.android.model;

/**
 * Steps of a show, /api/video/step (a picture id and a text each).
 */
public class ApiShowStepList extends ApiListBase<ItemRecipeStep> {
}
