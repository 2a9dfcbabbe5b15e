package com.valrazo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * /api/recipe/material_step: the steps are the list under "dat" (getData()), the materials are
 * under "detail".first.
 */
public class ApiRecipeDetail extends ApiListBase<ItemRecipeStep> {
    @SerializedName("detail")
    public Detail dat;

    public static class Detail {
        public List<ItemRecipeMaterial> first;
    }
}
