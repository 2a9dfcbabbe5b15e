package com.valrazo.android.model;

/**
 * All measures, /api/recipe/measure.
 */
public class ApiMeasureList extends ApiListBase<ItemMeasure> {
}
