/*
 * Lists food subjects on a main screen with no back button. Its search box doesn't accept typing
 * and instead opens SearchFoodListActivity when tapped. Paging comes from the base list fragment.
 * Load-more adds the suid of the last loaded item and old=1 to the base params.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseViewHolder;
import com.valrazo.R;
import com.valrazo.android.activity.SearchFoodListActivity;
import com.valrazo.android.fragment.viewholder.SubjectViewHolder;
import com.valrazo.android.model.ApiSubjectList;
import com.valrazo.android.model.ItemSubject;

import java.util.Map;

public class MainFoodFragment extends BaseListFragment<ItemSubject> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBack(false);
        setTitle("");
        // With the input unfocusable but clickable, no keyboard appears, and a tap only opens the
        // search screen. The hint string is set as the text itself.
        mSearchInput.setFocusable(false);
        mSearchInput.setClickable(true);
        mSearchInput.setText(getActivity().getResources().getString(R.string.hint_search_food));
        mSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFoodListActivity.launch(getContext());
            }
        });
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    public BaseViewHolder newViewHolder() {
        return new SubjectViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.1:3005/api/subject/list";
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret = super.getLoadMoreParam();
        // Uses the last loaded item's suid as the paging cursor, so load-more needs at least one
        // item already in the list.
        ret.put("suid", "" + mListController.getLastedItemData().suid);
        ret.put("old", "1");
        return ret;
    }

    @Override
    public boolean hasSearch() {
        return true;
    }

    @Override
    public Class getResultClass() {
        return ApiSubjectList.class;
    }
}
