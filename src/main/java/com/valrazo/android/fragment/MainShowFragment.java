/*
 * Supplies a paged list of show videos from the video list endpoint to BaseListFragment, drawn by
 * ShowViewHolder and parsed as ApiShowList, with search shown and the back button and title
 * cleared.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseViewHolder;
import com.valrazo.android.fragment.viewholder.ShowViewHolder;
import com.valrazo.android.model.ApiShowList;
import com.valrazo.android.model.ItemShow;

import java.util.Map;

/**
 * 首页，厨艺秀
 */
public class MainShowFragment extends BaseListFragment<ItemShow> {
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
        return new ShowViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3005/api/video/list";
    }

    @Override
    public Map<String, Object> getLoadMoreParam(){
        Map<String, Object> ret = super.getLoadMoreParam();
        // Requests the page after the last loaded item by sending its vid as a string together
        // with old=1.
        ret.put("vid", "" + mListController.getLastedItemData().vid);
        ret.put("old", "1");
        return ret;
    }

    @Override
    public boolean hasSearch() {
        return true;
    }

    @Override
    public Class getResultClass() {
        return ApiShowList.class;
    }
}
