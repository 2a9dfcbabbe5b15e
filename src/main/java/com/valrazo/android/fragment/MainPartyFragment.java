/*
 * Supplies a paged list of party activity items from the activity list endpoint to the shared
 * BaseListFragment, drawn by ActivityViewHolder and parsed as ApiActivityList, with the back
 * button and title cleared and search shown.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseViewHolder;
import com.valrazo.android.fragment.viewholder.ActivityViewHolder;
import com.valrazo.android.model.ApiActivityList;
import com.valrazo.android.model.ItemAcitivity;

import java.util.Map;

/**
 * 首页，干货聚会
 */
public class MainPartyFragment extends BaseListFragment<ItemAcitivity> {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBack(false);
        setTitle("");
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    public BaseViewHolder newViewHolder() {
        return new ActivityViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3005/api/act/list";
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret = super.getLoadMoreParam();
        // Pages backwards from the last loaded item: its aid, as a string, and old=1 are added to
        // the base load-more parameters.
        ret.put("aid", "" + mListController.getLastedItemData().aid);
        ret.put("old", "1");
        return ret;
    }

    @Override
    public boolean hasSearch() {
        return true;
    }

    @Override
    public Class getResultClass() {
        return ApiActivityList.class;
    }
}
