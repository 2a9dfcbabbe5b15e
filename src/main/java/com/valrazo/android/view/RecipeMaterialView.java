/*
 * Each setData call rebuilds the rows from scratch, one inflated row per material, in list order.
 */
package com.valrazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrazo.R;
import com.valrazo.android.cache.RecipeMaterialCache;
import com.valrazo.android.model.ItemRecipeMaterial;

import java.util.List;

/**
 * A recipe's ingredients, one "name - amount" row each, the texts from RecipeMaterialCache.
 */
public class RecipeMaterialView extends LinearLayout {

    public RecipeMaterialView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecipeMaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<ItemRecipeMaterial> materials) {
        removeAllViews();
        // materials must not be null; an empty list leaves the view empty.
        for (ItemRecipeMaterial material : materials) {
            // [name, amount]; "未知" while the cache has not loaded that id yet.
            String[] text = RecipeMaterialCache.getInstance().getMaterialText(material);
            // Inflated with no parent, so the row's own layout_ attributes are dropped and addView
            // gives it the vertical LinearLayout default of full width and wrapped height.
            View row = View.inflate(getContext(), R.layout.recipe_material_item, null);
            ((TextView) row.findViewById(R.id.material_name)).setText(text[0]);
            ((TextView) row.findViewById(R.id.material_amount)).setText(text[1]);
            addView(row);
        }
    }
}
