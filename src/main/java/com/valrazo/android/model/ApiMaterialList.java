package com.valrazo.android.model;

/**
 * All materials, /api/material/all.
 */
public class ApiMaterialList extends ApiListBase<ItemMaterial> {
}
