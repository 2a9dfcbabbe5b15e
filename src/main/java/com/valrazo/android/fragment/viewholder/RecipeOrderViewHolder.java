/*
 * Binds a recipe order line to a recipe_order_item row showing its title and norms; the title
 * width is fixed from the screen size when the row is created.
 */
package com.valrazo.android.fragment.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.utils.Utils;
import com.valrazo.R;
import com.valrazo.android.model.ItemRecipeOrder;

public class RecipeOrderViewHolder extends BaseViewHolder<ItemRecipeOrder> {
    private TextView tvTitle;
    private TextView tvNorms;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.recipe_order_item, null);
        tvTitle = (TextView) ret.findViewById(R.id.tv_title);
        // The title takes the screen width less 100 dp converted to pixels, and wraps in height so
        // a long title grows downward.
        tvTitle.getLayoutParams().width = Utils.getScreenWidth(c) - Utils.dip2px(c, 100);
        tvTitle.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tvNorms = (TextView) ret.findViewById(R.id.tv_norms);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemRecipeOrder data, int type, int position) {
        tvTitle.setText(data.getTitle());
        tvNorms.setText(data.getNorms());
        // Setting any listener makes the title clickable, so taps on it are consumed here and do
        // nothing.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
