/*
 * Shows a paged list of one user's fans with avatar and nickname, using pull-to-refresh for the
 * first page and a load-more footer for later pages. onCreateView resolves the user id, falling
 * back to the logged-in user, wires the refresh frame, list and footer, and then starts a refresh
 * shortly after. Both the refresh and the footer call queryData. Its success callback either
 * replaces the adapter's rows (page 0) or appends to them (later pages), and records the page in
 * currentPage. MyAdapter owns the rows and MyHolder caches each row's two views.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.net.VolleyHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiFriendList;
import com.valrazo.android.model.ItemUser;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;
import com.valrazo.android.view.loadmore.LoadMoreContainer;
import com.valrazo.android.view.loadmore.LoadMoreHandler;
import com.valrazo.android.view.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansFragment extends Fragment implements AdapterView.OnItemClickListener {

    private SwipeMenuListView mListView;
    private MyAdapter mAdapter;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mMoreContainer;
    private String userId;

    /**
     * Page of the last successful load; load-more increments it before requesting, and onSuccess
     * sets it to the page that answered.
     */
    private int currentPage = 0;

    /**
     * Stores the user id in the arguments; an empty or null id is replaced by the logged-in user's
     * id in onCreateView.
     */
    public static Fragment actoinInstance(FragmentActivity activity, String userId) {
        FansFragment fragment = new FansFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_swipelistview, container, false);

        // Requires arguments, which actoinInstance supplies.
        userId = getArguments().getString("userId");
        if (TextUtils.isEmpty(userId)) {
            userId = String.valueOf(UserManager.getInstance().getUid());
        }

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_framelayout);
        // The refresh indicator stays up at least 1000 ms, even when the response arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always asks for page 0, whose successful response with data replaces
                // the whole list.
                queryData(0);
            }
        });
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
        mMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.ptr_loadmoreview);
        mMoreContainer.useDefaultFooter();
        mMoreContainer.setShowLoadingForFirstPage(true); // 第一次ListView为空，显示loading指示

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Pre-increment: with currentPage 0 this asks for page 1.
                queryData(++currentPage);
            }
        });
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load runs through the same refresh path as a pull, 150 ms after the
                // view is built.
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemUser item = (ItemUser) mAdapter.getItem(position);
    }


    private void queryData(final int page) {

        Map<String, Object> param = new HashMap<>();
        // Only whether the page is above zero reaches the server, as old 1 or 0; page 3 sends the
        // same old=1 as page 1.
        param.put("old", page > 0 ? 1 : 0);
        param.put("uid", userId);
        // Both uid and uid2 carry the same resolved user id.
        param.put("uid2", userId);
        VolleyHelper.getInstance(getActivity()).add(BaseRequest.buildGet("http://203.0.113.10:3005/api/user/fans_list", param, new BaseCallback<ApiFriendList>() {
            @Override
            public Class getResultClass() {
                return ApiFriendList.class;
            }

            @Override
            public void onFail() {
                // Both the footer and the refresh indicator are reset here, since a failure can
                // come from either path.
                mMoreContainer.loadMoreError(0, "加载失败!");
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onSuccess(ApiFriendList result) {
                currentPage = page;
                if (currentPage > 0) {
                    boolean showEmpty = true;
                    boolean hasMore = false;
                    // Any non-empty page means more may follow; an empty or missing result, say
                    // page 2 with no items, calls loadMoreFinish(true, false).
                    if (result != null && result.getData() != null && result.getData().size() > 0) {
                        showEmpty = false;
                        hasMore = true;
                    }
                    mMoreContainer.loadMoreFinish(showEmpty, hasMore);
                    mAdapter.notifyAddDataChanged(result);
                } else {
                    // Page 0 replaces the adapter's list and closes the refresh indicator; the
                    // load-more footer is not touched on this path.
                    mPtrFrameLayout.refreshComplete();
                    mAdapter.notifyDataChanged(result);
                }
            }
        }));

    }


    class MyAdapter extends BaseAdapter {
        /**
         * notifyDataChanged stores the list object from the response, and later pages are appended
         * into that same object.
         */
        private List<ItemUser> list = new ArrayList<>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the item's hashCode, not from its position.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            if (convertView == null) {
                holder = new MyHolder();
                convertView = View.inflate(getActivity(), R.layout.friend_item_layout, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);

                RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // 60 dp converts through dp2px; on a screen with density 3.0 that is 180 px per
                // side.
                fl.width = dp2px(60);
                fl.height = dp2px(60);
                holder.image.setLayoutParams(fl);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }

            ItemUser item = (ItemUser) getItem(position);
            holder.name.setText(item.nickname);
            String img = ApiUrls.getFileUrl(2, item.pic);
            // only reload the avatar when the recycled view shows a different url
            if (!img.equals(holder.image.getTag())) {
                // This tag is on the image view, separate from the holder tag on convertView.
                holder.image.setTag(img);
                ImageLoader.getInstance().displayImage(img, holder.image, ValrazoApplication.getInstance().getSmallAvatarOptions());
            }
            return convertView;
        }

        public void notifyDataChanged(ApiFriendList list) {
            // A null response or null data keeps the current rows unchanged.
            if (list == null || list.getData() == null) {
                return;
            }
            this.list = list.getData();
            notifyDataSetChanged();
        }

        public void notifyAddDataChanged(ApiFriendList result) {
            if (result == null || result.getData() == null) {
                return;
            }
            this.list.addAll(result.getData());
            notifyDataSetChanged();
        }
    }

    class MyHolder {
        public ImageView image;
        public TextView name;
    }

    private int dp2px(int dp) {
        // The cast truncates: 60 dp at density 2.75 is 165 px, and 1 dp at density 1.5 is 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
