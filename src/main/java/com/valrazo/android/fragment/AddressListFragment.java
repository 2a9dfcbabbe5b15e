/*
 * Shows one user's addresses as a list, taking the user id from the fragment arguments and sending
 * it as the only refresh parameter. Once the view exists it colours and enables the list, fires
 * the first refresh, and pins a bottom bar whose add button opens the address editor. The latest
 * refresh response is kept in mData, and rows are drawn by AddressListViewHolder.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.core.FragmentContainerActivity;
import com.core.list.BaseViewHolder;
import com.core.utils.Utils;
import com.valrazo.R;
import com.valrazo.android.fragment.viewholder.AddressListViewHolder;
import com.valrazo.android.model.ApiAddressList;
import com.valrazo.android.model.ApiListBase;
import com.valrazo.android.model.ItemAddress;

import java.util.HashMap;
import java.util.Map;

public class AddressListFragment extends BaseListFragment<ItemAddress> {
    public static final String KEY_UID = "key_uid";
    private long mUid;
    private ApiListBase<ItemAddress> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, because getArguments() is used without a null
        // check; a missing key yields 0.
        mUid = getArguments().getLong(KEY_UID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("管理收货地址");
        startInflate();
        inflateBottom();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3005/api/user/address";
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        Map<String, Object> ret = new HashMap<>();
        // Sends the uid as a long and, unlike the base map, carries no search entry.
        ret.put("uid", mUid);
        return ret;
    }

    @Override
    public Class getResultClass() {
        return ApiAddressList.class;
    }

    @Override
    public void onSuccessRefresh(ApiListBase<ItemAddress> apiListBase) {
        mData = apiListBase;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        return null;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    private void startInflate() {
        RecyclerView listView = mListController.getmListView();
        listView.setBackgroundColor(getResources().getColor(R.color.f1f1f1));
        mListController.setEnabled(true);
        // refreshIfNeed sends the request only on this fragment instance's first call, so
        // re-creating the view does not reload the list.
        refreshIfNeed();
    }

    private void inflateBottom() {
        // The controller's root view must be a RelativeLayout, or this cast throws
        // ClassCastException; the ALIGN_PARENT_BOTTOM rule below also relies on it.
        RelativeLayout root = (RelativeLayout) mListController.getRootView();
        View bottom = View.inflate(getActivity(), R.layout.address_bottom, null);
        android.widget.RelativeLayout.LayoutParams params =
                new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Utils.dip2px(getContext(), 50.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottom, params);
        bottom.findViewById(R.id.ll_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Only the key_is_add flag is passed to the editor fragment, with no address data.
                args.putBoolean("key_is_add", true);
                FragmentContainerActivity
                        .startFragment(getActivity(), EditAddressFragment.class.getName(), args);
            }
        });
    }

    @Override
    public BaseViewHolder<ItemAddress> newViewHolder() {
        return new AddressListViewHolder();
    }
}
