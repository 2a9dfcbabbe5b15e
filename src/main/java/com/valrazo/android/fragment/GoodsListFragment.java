/*
 * Shows goods in a two-column grid, filtered by an optional seller id, type id and search text
 * taken from the arguments. The base list fragment does the fetching and paging. This subclass
 * supplies the URL, request params, result class, span count and view holder. Refresh and
 * load-more send the same filters, and load-more adds old=1. The cart button follows the same
 * login check as the goods detail screen.
 */
package com.valrazo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.core.FragmentContainerActivity;
import com.core.list.BaseViewHolder;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.fragment.viewholder.GoodsListViewHolder;
import com.valrazo.android.model.ApiListBase;
import com.valrazo.android.model.ApiShopList;
import com.valrazo.android.model.ItemShop;

import java.util.HashMap;
import java.util.Map;

public class GoodsListFragment extends BaseListFragment<ItemShop> {

    public static final String KEY_SEARCH_CONTENT = "key_search_content";
    public static final String KEY_SUID = "key_suid";
    public static final String KEY_TID = "key_tid";
    public static final String KEY_TITLE = "key_title";

    /**
     * Any key missing from the arguments leaves its filter at 0 or null, and that value is sent to
     * the server unchanged.
     */
    private String mSearchContent;
    private long mSuid;
    private long mTid;
    private String mTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mSearchContent = args.getString(KEY_SEARCH_CONTENT);
            mSuid = args.getLong(KEY_SUID);
            mTid = args.getLong(KEY_TID);
            mTitle = args.getString(KEY_TITLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is null when no KEY_TITLE was passed.
        setTitle(mTitle);
        setTitleColor(getResources().getColor(R.color.gold));
        addExtraButton(R.drawable.shopchart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogined()) {
                    Bundle args = new Bundle();
                    args.putInt("key_type", 2);
                    FragmentContainerActivity.startFragment(getActivity(),
                            ShopCartFragment.class.getName(), args);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                            2);
                }
            }
        });
        // Runs after super.onViewCreated has done the base setup, because startInflate uses
        // mListController.
        startInflate();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.1:3005/api/goods/list";
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("suid", mSuid);
        ret.put("tid", mTid);
        ret.put("search", mSearchContent);
        return ret;
    }

    @Override
    public Class getResultClass() {
        return ApiShopList.class;
    }

    @Override
    public void onSuccessRefresh(ApiListBase<ItemShop> apiListBase) {

    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("suid", mSuid);
        ret.put("tid", mTid);
        ret.put("search", mSearchContent);
        // old="1" is the only difference from the refresh params, and it marks the request as a
        // request for older items.
        ret.put("old", "1");
        return ret;
    }

    private void startInflate() {
        RecyclerView lv = mListController.getmListView();
        lv.setBackgroundColor(getResources().getColor(R.color.f1f1f1));
        mListController.setEnabled(true);
        // Turns on the list controller before refreshIfNeed, which may start the first load.
        refreshIfNeed();
    }

    @Override
    public int getSpanCount() {
        // Lays the goods out in two columns.
        return 2;
    }

    @Override
    public BaseViewHolder<ItemShop> newViewHolder() {
        return new GoodsListViewHolder();
    }
}
