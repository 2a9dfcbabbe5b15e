/*
 * Shows a paged post list from the friend list endpoint through BaseListFragment, parsed as
 * ApiPostList and drawn by PostViewHolder, with search hidden. After the base view setup it lays a
 * floating add-post button over the list root, and that button opens AddPostWorkFragment in a
 * container activity. Older pages are requested by the frid of the last loaded item.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.core.FragmentContainerActivity;
import com.core.list.BaseViewHolder;
import com.core.utils.Utils;
import com.valrazo.R;
import com.valrazo.android.fragment.viewholder.PostViewHolder;
import com.valrazo.android.model.ApiPostList;
import com.valrazo.android.model.ItemPost;

import java.util.Map;

/**
 * 首页，生活广场
 */
public class MainPostFragment extends BaseListFragment<ItemPost> {
    private ImageView mPostBtn;

    public static MainPostFragment newInstance(long userId) {
        MainPostFragment fragment = new MainPostFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBack(false);
        setTitle("");
        addPostBtn();
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    public BaseViewHolder newViewHolder() {
        return new PostViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3005/api/friend/list";
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret =  super.getLoadMoreParam();
        // Passes the last loaded item's frid as a string with old=1, so the next page continues
        // after it.
        ret.put("frid", "" + mListController.getLastedItemData().frid);
        ret.put("old", "1");
        return ret;
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public Class getResultClass() {
        return ApiPostList.class;
    }

    private void addPostBtn() {
        // The controller's root view must be a RelativeLayout, because the alignment rules below
        // only work there; any other root makes this cast fail.
        RelativeLayout parent = (RelativeLayout)mListController.getRootView();
        mPostBtn = new ImageView(getActivity());
        mPostBtn.setImageResource(R.drawable.add_post);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margins are converted from dp, so on any screen density the button sits 30dp from the
        // right edge and 60dp above the bottom.
        params.rightMargin = Utils.dip2px(getContext(), 30);
        params.bottomMargin = Utils.dip2px(getContext(), 60);
        parent.addView(mPostBtn, params);

        mPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The new screen receives key_type 1 in its argument bundle.
                args.putInt("key_type", 1);
                FragmentContainerActivity.startFragment(MainPostFragment.this, AddPostWorkFragment.class.getName(), args);
            }
        });
    }
}
