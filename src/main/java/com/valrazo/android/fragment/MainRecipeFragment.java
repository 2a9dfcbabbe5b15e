/*
 * Shows a paged recipe list through BaseListFragment, optionally filtered by a tid chosen on a
 * separate search screen. The search box acts as a button that launches SearchRecipeListActivity
 * for a result. When that returns OK, the chosen tid is stored in mTid and a one-off request
 * replaces the list. Every later refresh and load-more adds that tid, so the filter lasts until
 * another search result arrives.
 */
package com.valrazo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.net.VolleyHelper;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.activity.SearchRecipeListActivity;
import com.valrazo.android.fragment.viewholder.RecipeViewHolder;
import com.valrazo.android.model.ApiRecipeList;
import com.valrazo.android.model.ItemRecipe;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页，菜谱
 */
public class MainRecipeFragment extends BaseListFragment<ItemRecipe> {
    /**
     * Recipe filter from the last search result; 0 means no filter, and then no tid parameter is
     * sent.
     */
    private int mTid;

    public static MainRecipeFragment newInstance(long userId) {
        MainRecipeFragment fragment = new MainRecipeFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBack(false);
        setTitle("");
        // It is not focusable but is clickable, so a tap fires the click listener instead of
        // opening the keyboard; the hint string is set as real text.
        mSearchInput.setFocusable(false);
        mSearchInput.setClickable(true);
        mSearchInput.setText(getActivity().getResources().getString(R.string.hint_search_recipe));
        mSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchRecipeListActivity.launchForResult(MainRecipeFragment.this, SearchRecipeListActivity.REQUEST_CODE);
            }
        });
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
        return "http://203.0.113.10:3005/api/recipe/list";
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        Map<String, Object> ret = super.getRefreshParam();
        if (mTid != 0) {
            ret.put("tid", mTid);
        }
        return ret;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret =  super.getLoadMoreParam();
        if (mTid != 0) {
            ret.put("tid", mTid);
        }
        // Pages after the last loaded item by its reid plus old=1, and keeps any tid above so the
        // next page stays within the same filter.
        ret.put("reid", "" + mListController.getLastedItemData().reid);
        ret.put("old", "1");
        return ret;
    }

    @Override
    public boolean hasSearch() {
        return true;
    }

    @Override
    public Class getResultClass() {
        return ApiRecipeList.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == SearchRecipeListActivity.REQUEST_CODE) {
            // A missing key_tid yields 0, which also clears the filter for later refresh and
            // load-more calls.
            int tid = data.getIntExtra("key_tid", 0);
            mTid = tid;
            // This request sends only tid, not the base refresh parameters.
            Map<String, Object> map = new HashMap<>();
            map.put("tid", tid);
            VolleyHelper helper = VolleyHelper.getInstance(ValrazoApplication.getInstance());
            helper.add(new BaseRequest("http://203.0.113.10:3005/api/recipe/list", map, new BaseCallback<ApiRecipeList>() {
                @Override
                public void onSuccess(ApiRecipeList result) {
                    // Replaces the whole list with the filtered result rather than appending to
                    // it, using the finished state without a footer.
                    mListController.setData(result.getData(), BaseListController.STATE_FINISHED_NO_FOOTER);
                }

                @Override
                public Class<ApiRecipeList> getResultClass() {
                    return ApiRecipeList.class;
                }

                @Override
                public void onFail() {
                    mListController.setData(null, BaseListController.STATE_FAIL);
                }
            }));


        }

    }
}
