/*
 * Lists the recipes a user has collected in a single column with no search, using the
 * collect_recipe endpoint with the user id sent as uid2. Later pages are requested after the reid
 * of the last loaded recipe, with old set to 1.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseViewHolder;
import com.valrazo.android.fragment.viewholder.RecipeViewHolder;
import com.valrazo.android.model.ApiRecipeList;
import com.valrazo.android.model.ItemRecipe;

import java.util.Map;

public class CollectRecipeFragment extends BaseListFragment<ItemRecipe> {
    private long mUid;

    public static CollectRecipeFragment newInstance(long uid) {
        CollectRecipeFragment fragment = new CollectRecipeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("key_uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBack(false);
        setTitle("");

        if (getArguments() != null) {
            // mUid stays 0 until this line runs, and also when no arguments were given.
            mUid = getArguments().getLong("key_uid");
        }
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    public BaseViewHolder newViewHolder() {
        return new RecipeViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3005/api/user/collect_recipe";
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        // Built on the base load-more map, which has the same content as the base refresh map,
        // then given the user id as a string.
        Map<String, Object> ret = super.getLoadMoreParam();
        ret.put("uid2", String.valueOf(mUid));
        return ret;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret = super.getLoadMoreParam();
        ret.put("uid2", String.valueOf(mUid));
        // Reads the reid field directly; the base shouldLoadMore calls this only when the list is
        // non-empty.
        ret.put("reid", mListController.getLastedItemData().reid + "");
        ret.put("old", "1");
        return ret;
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public Class getResultClass() {
        return ApiRecipeList.class;
    }
}
