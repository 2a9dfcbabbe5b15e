/*
 * Each setData call replaces the strip with up to MAX_COUNT image views. Each work's fid picture
 * is loaded into its view through the shared ImageLoader and the application's display options.
 */
package com.valrazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemRecipeWork;

import java.util.List;

/**
 * A strip with the photos of a recipe's first few works, each a quarter of the width.
 */
public class TopRecipeWorksView extends LinearLayout {
    private static final int MAX_COUNT = 4;

    public TopRecipeWorksView(Context context) {
        super(context);
        init();
    }

    public TopRecipeWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Fewer works keep their quarter width instead of stretching.
        setWeightSum(MAX_COUNT);
    }

    public void setData(List<ItemRecipeWork> works) {
        removeAllViews();
        // The gap is 2dp on every side, so neighbouring photos are 4dp apart.
        int gap = Utils.dip2px(getContext(), 2);
        for (int i = 0; i < works.size() && i < MAX_COUNT; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Zero width with weight 1 out of the weight sum of 4 gives each photo a quarter of
            // the width minus its margins, at a fixed 80dp height. Two works fill the left half.
            LayoutParams params = new LayoutParams(0, Utils.dip2px(getContext(), 80), 1);
            params.setMargins(gap, gap, gap, gap);
            addView(imageView, params);
            // displayImage loads the picture asynchronously into the view.
            ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(works.get(i).fid), imageView, ValrazoApplication.getInstance().getDisplayOptions());
        }
    }
}
