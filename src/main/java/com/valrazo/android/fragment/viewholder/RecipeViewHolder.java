/*
 * Binds one recipe row for the shared list framework. createView inflates the layout once and
 * keeps the cover and title views in fields. updateView then fills those views for each recipe it
 * is given. It also sets a click handler on the cover's parent that opens the detail screen and
 * passes the recipe as a Serializable argument.
 */
package com.valrazo.android.fragment.viewholder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.RecipeDetailFragment;
import com.valrazo.android.model.ItemRecipe;

/**
 * Row with a recipe's first picture and title. Tapping it opens RecipeDetailFragment.
 */
public class RecipeViewHolder extends BaseViewHolder<ItemRecipe> {
    /**
     * Both views are filled in createView, so updateView must run after it on the same holder.
     */
    private ImageView mCoverView;
    private TextView mTitleView;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.recipe_item, null);
        // Full screen width at 3:2, like ActivityViewHolder.
        int w = Utils.getScreenWidth(c);
        mCoverView = (ImageView) ret.findViewById(R.id.recipe_pic);
        // The height is two thirds of the screen width. A 1080-pixel-wide screen gives a 1080 by
        // 720 cover, and integer division rounds any fraction down.
        mCoverView.setLayoutParams(new LinearLayout.LayoutParams(w, w * 2 / 3));
        mTitleView = (TextView) ret.findViewById(R.id.recipe_text);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemRecipe data, int type, int position) {
        // "0" is the no-picture id, as in CollectRecipeFragmrnt.
        String fid = data.pics != null && data.pics.length > 0 ? data.pics[0] : "0";
        // Even a recipe with null or empty pics gets a URL here, built from the fallback id.
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(fid), mCoverView, ValrazoApplication.getInstance().getMainOptions());
        mTitleView.setText(data.title);
        ((View) mCoverView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(RecipeDetailFragment.ARG_KEY_RECIPE, data);
                // startFragment takes an Activity, so the row's context must be an activity for
                // this cast to work.
                FragmentContainerActivity.startFragment((Activity) mCoverView.getContext(), RecipeDetailFragment.class.getName(), args);
            }
        });
    }
}
