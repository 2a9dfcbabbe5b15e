/*
 * Binds one activity item to a row that reuses the recipe_item layout: a cover image sized from
 * the screen width and a title. A tap on the cover's container opens ActivityDetailFragment for
 * that item.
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
import com.valrazo.android.fragment.ActivityDetailFragment;
import com.valrazo.android.model.ItemAcitivity;

public class ActivityViewHolder extends BaseViewHolder<ItemAcitivity> {
    private ImageView mCoverView;
    private TextView mTitleView;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.recipe_item, null);
        int w = Utils.getScreenWidth(c);
        // Keeps a 3:2 ratio at full screen width; with integer math a 1080-pixel screen gives a
        // 1080 by 720 cover.
        int h = w * 2 / 3;
        mCoverView = (ImageView) ret.findViewById(R.id.recipe_pic);
        mCoverView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        mTitleView = (TextView) ret.findViewById(R.id.recipe_text);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemAcitivity data, int type, int position) {
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(data.fid), mCoverView, ValrazoApplication.getInstance().getMainOptions());
        mTitleView.setText(data.title);
        ((View) mCoverView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind, so a recycled row opens the item it now
                // shows; the item travels serialized under key_act.
                Bundle args = new Bundle();
                args.putSerializable("key_act", data);
                FragmentContainerActivity.startFragment((Activity) mCoverView.getContext(), ActivityDetailFragment.class.getName(), args);
            }

        });
    }
}
