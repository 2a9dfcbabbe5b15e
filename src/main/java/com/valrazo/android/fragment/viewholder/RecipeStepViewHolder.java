/*
 * Binds one recipe step to a recipe_step_item row: a picture loaded from the step's pid and the
 * step text. The picture width is fixed when the row is created, and each bind either loads the
 * new picture or clears the old one.
 */
package com.valrazo.android.fragment.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemRecipeStep;

public class RecipeStepViewHolder extends BaseViewHolder<ItemRecipeStep> {
    private ImageView mImageView;
    private TextView mInfoView;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.recipe_step_item, null);
        mImageView = (ImageView) ret.findViewById(R.id.step_pic);
        // The width is the screen width minus 100 dp in pixels, so a 1080-pixel screen at density
        // 3 gives about 780. The height wraps, so it follows the picture that loads.
        mImageView.getLayoutParams().width = Utils.getScreenWidth(c) - Utils.dip2px(c, 100);
        mImageView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mInfoView = (TextView) ret.findViewById(R.id.step_text);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemRecipeStep data, int type, int position) {
        // With no pid the picture is cleared, so a recycled row drops the previous step's picture.
        if (!TextUtils.isEmpty(data.pid)) {
            ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(data.pid), mImageView, ValrazoApplication.getInstance().getDisplayOptions());
        } else {
            ImageLoader.getInstance().displayImage(null, mImageView, ValrazoApplication.getInstance().getDisplayOptions());
        }
        mInfoView.setText(data.info);
        // Setting a listener, even an empty one, makes the picture clickable, so taps on it stop
        // here and do nothing.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
