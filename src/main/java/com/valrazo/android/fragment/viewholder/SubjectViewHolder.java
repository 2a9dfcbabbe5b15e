/*
 * Binds a food-subject row using the recipe row layout and its recipe_pic and recipe_text views.
 * createView sizes the cover to fill the screen width at a 3:2 ratio. updateView loads the cover
 * from the subject's fid and sets the title. It also sets a handler on the cover's parent that
 * starts the goods list for this subject.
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
import com.valrazo.android.fragment.GoodsListFragment;
import com.valrazo.android.model.ItemSubject;

/**
 * Row with a food subject's cover and title. Tapping it opens the subject's goods in
 * GoodsListFragment (its suid as KEY_SUID, its title as KEY_TITLE).
 */
public class SubjectViewHolder extends BaseViewHolder<ItemSubject> {
    private ImageView mCoverView;
    private TextView mTitleView;

    @Override
    public View createView(Context c, int type) {
        // RecipeViewHolder uses the same recipe_item layout, so changes to that layout affect both
        // kinds of row.
        View ret = View.inflate(c, R.layout.recipe_item, null);
        int w = Utils.getScreenWidth(c);
        mCoverView = (ImageView) ret.findViewById(R.id.recipe_pic);
        // A 1440-pixel-wide screen gives a 1440 by 960 cover.
        mCoverView.setLayoutParams(new LinearLayout.LayoutParams(w, w * 2 / 3));
        mTitleView = (TextView) ret.findViewById(R.id.recipe_text);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemSubject data, int type, int position) {
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(data.fid), mCoverView, ValrazoApplication.getInstance().getMainOptions());
        mTitleView.setText(data.title);
        ((View) mCoverView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // suid is stored with putLong, so the receiving screen has to read it with getLong
                // to get the value back.
                args.putLong(GoodsListFragment.KEY_SUID, data.suid);
                args.putString(GoodsListFragment.KEY_TITLE, data.title);
                FragmentContainerActivity.startFragment((Activity) mCoverView.getContext(), GoodsListFragment.class.getName(), args);
            }
        });
    }
}
