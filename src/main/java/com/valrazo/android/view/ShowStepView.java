/*
 * Each setSteps call removes the old rows and builds a new holder and row for each step, in list
 * order.
 */
package com.valrazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrazo.android.fragment.viewholder.RecipeStepViewHolder;
import com.valrazo.android.model.ItemRecipeStep;

import java.util.List;

/**
 * The cooking steps of a show, one picture-and-text row each, drawn by RecipeStepViewHolder.
 */
public class ShowStepView extends LinearLayout {

    public ShowStepView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ShowStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSteps(List<ItemRecipeStep> steps) {
        removeAllViews();
        for (int i = 0; i < steps.size(); i++) {
            // Holders are not kept; each one lives only to fill its row.
            RecipeStepViewHolder holder = new RecipeStepViewHolder();
            addView(holder.createView(getContext(), 0));
            // The row is added first, then filled with the step and its position i.
            holder.updateView(null, steps.get(i), 0, i);
        }
    }
}
