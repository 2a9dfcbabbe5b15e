/*
 * Shows a user's pictures in a three-column grid with no search box, paging through the pics
 * endpoint with the user id sent as uid2. Each next page is requested relative to the fid of the
 * last loaded item, with old set to 1.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.core.list.BaseViewHolder;
import com.valrazo.android.fragment.viewholder.AlbumViewHolder;
import com.valrazo.android.model.ApiAlbumList;
import com.valrazo.android.model.ItemAlbum;

import java.util.Map;

public class AlbumFragment extends BaseListFragment<ItemAlbum> {
    private long mUid;

    public static AlbumFragment newInstance(long uid) {
        AlbumFragment fragment = new AlbumFragment();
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
            // mUid is filled only after super.onViewCreated returns, and it stays 0 when no
            // arguments were given.
            mUid = getArguments().getLong("key_uid");
        }
    }

    @Override
    protected boolean belowActionBar() {
        return false;
    }

    @Override
    public BaseViewHolder newViewHolder() {
        return new AlbumViewHolder();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:3005/api/user/pics";
    }

    @Override
    public int getSpanCount() {
        return 3;
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        // Starts from the base load-more map, which holds the same optional search entry as the
        // base refresh map, then adds the user id as a string.
        Map<String, Object> ret = super.getLoadMoreParam();
        ret.put("uid2", String.valueOf(mUid));
        return ret;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        Map<String, Object> ret = super.getLoadMoreParam();
        ret.put("uid2", String.valueOf(mUid));
        // The base shouldLoadMore calls this only when the list holds data, so there is a last
        // item to take fid from.
        ret.put("frid", mListController.getLastedItemData().getFid() + "");
        ret.put("old", "1");
        return ret;
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public Class getResultClass() {
        return ApiAlbumList.class;
    }
}
