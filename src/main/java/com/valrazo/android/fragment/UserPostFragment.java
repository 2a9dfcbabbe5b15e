/*
 * Lists posts for one user. The user id comes in through the arguments bundle, is read when the
 * view is created and is sent as uid2 with every refresh and load-more request, and each response
 * is parsed as ApiPostList. Load-more pages on from the last item's frid and sends old "1", while
 * refresh sends frid "0" and old "0".
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseViewHolder;
import com.valrazo.android.fragment.viewholder.UserPostViewHolder;
import com.valrazo.android.model.ApiPostList;
import com.valrazo.android.model.ItemPost;

import java.util.Map;

public class UserPostFragment extends BaseListFragment<ItemPost> {
    private long userId;

    /**
     * The user_id key must match the one read in onViewCreated; a fragment built without this
     * factory has no arguments to read.
     */
    public static UserPostFragment newInstance(long mUserId) {
        UserPostFragment frg = new UserPostFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", mUserId);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before refreshIfNeed below, because both parameter builders read userId;
        // Bundle.getLong gives 0 if the key is absent.
        userId = getArguments().getLong("user_id");
        showBack(false);
        setTitle("");
        // The first tab: UserInfoActivity's setCurrentItem(0) fires no onPageSelected for it.
        refreshIfNeed();
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    public BaseViewHolder newViewHolder() {
        return new UserPostViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.1:3005/api/friend/list";
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        Map<String, Object> ret = super.getLoadMoreParam();
        ret.put("frid", "0");
        ret.put("old", "0");
        ret.put("uid2", userId);
        return ret;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret = super.getLoadMoreParam();
        // Pages on from the frid of the last loaded item, so each load-more continues after
        // whatever is already shown.
        ret.put("frid", mListController.getLastedItemData().frid);
        ret.put("old", "1");
        ret.put("uid2", userId);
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
}
