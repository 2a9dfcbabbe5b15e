/*
 * Binds one show row in the list framework. createView inflates the row and sizes the cover,
 * keeping the views in fields. updateView loads the thumbnail, sets the title and info text, and
 * sets a click handler on the whole row. That handler opens the detail screen and passes the show
 * as a Serializable argument.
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
import com.valrazo.android.fragment.ShowDetailFragment;
import com.valrazo.android.model.ItemShow;

/**
 * Row with a show's thumbnail, title and info. Tapping it opens ShowDetailFragment.
 */
public class ShowViewHolder extends BaseViewHolder<ItemShow> {
    /**
     * The row root, kept so updateView can attach the row-wide click handler and reach its
     * context.
     */
    private View mRootView;
    private ImageView mCoverView;
    private TextView mTitleView;
    private TextView mInfoView;

    @Override
    public View createView(Context c, int type) {
        mRootView = View.inflate(c, R.layout.show_item, null);
        int w = Utils.getScreenWidth(c);
        mCoverView = (ImageView) mRootView.findViewById(R.id.show_pic);
        // The cover fills the screen width with a height of w * 2 / 3. A 720-pixel-wide screen
        // gives a 720 by 480 cover.
        mCoverView.setLayoutParams(new LinearLayout.LayoutParams(w, w * 2 / 3));
        mTitleView = (TextView) mRootView.findViewById(R.id.show_title);
        mInfoView = (TextView) mRootView.findViewById(R.id.show_info);
        return mRootView;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemShow data, int type, int position) {
        // The thumbnail URL is built as in CollectShowFragment.
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(2, data.fid), mCoverView, ValrazoApplication.getInstance().getMainOptions());
        mTitleView.setText(data.title);
        mInfoView.setText(data.info);
        // Set again on every bind, so a reused row opens the show it is currently bound to.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(ShowDetailFragment.ARG_KEY_SHOW, data);
                // startFragment needs an Activity, so the row must be inflated with an activity
                // context for this cast to succeed.
                FragmentContainerActivity.startFragment((Activity) mRootView.getContext(), ShowDetailFragment.class.getName(), args);
            }
        });
    }
}
