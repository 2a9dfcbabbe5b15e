/*
 * Shows the works for one recipe, whose id arrives in the arguments under key_recipe_id. Refresh
 * requests send only that id as reid; load-more also sends the oid of the last loaded item and old
 * "1". Results are parsed as ApiWorkList.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseViewHolder;
import com.valrazo.android.fragment.viewholder.WorkViewHolder;
import com.valrazo.android.model.ApiWorkList;
import com.valrazo.android.model.ItemRecipeWork;

import java.util.HashMap;
import java.util.Map;

public class WorkListFragment extends BaseListFragment<ItemRecipeWork> {

    private long mRecipeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before the view exists, so the id is ready when onViewCreated triggers
        // refreshIfNeed; Bundle.getLong gives 0 if the key is absent.
        mRecipeId = getArguments().getLong("key_recipe_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("");
        showBack(true);
        refreshIfNeed();
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    public BaseViewHolder newViewHolder() {
        return new WorkViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.1:3005/api/works/list";
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Values go out as strings, so an id of 42 is sent as "42".
        params.put("reid", "" + mRecipeId);
        return params;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reid", "" + mRecipeId);
        params.put("oid", "" + mListController.getLastedItemData().oid);
        params.put("old", "1");
        return params;
    }

    @Override
    public Class getResultClass() {
        return ApiWorkList.class;
    }

}
