/*
 * Shows a pull-to-refresh, load-more list of users, each with an avatar and a nickname, fetched by
 * a follow-list GET request for one user id. onCreateView connects two controls to queryData. The
 * refresh header always asks for page 0, and the load-more footer asks for the next page.
 * queryData's callback either replaces the adapter's list (page 0) or appends to it (later pages).
 * currentPage is the state the two paths share. A refresh is posted 150 ms after the view is
 * built, so the first page loads without any user action.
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

public class FollersFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Stores the user id in the arguments under "userId", which onCreateView reads back.
	 */
	public static Fragment actoinInstance(FragmentActivity activity, String userId) {
		FollersFragment f = new FollersFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId",userId);
		f.setArguments(bundle);
		return f;
	}

	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer mMoreContainer;
	/**
	 * Page number of the latest request. 0 is the first page, and any larger value is treated as
	 * "older" data.
	 */
	private int currentPage = 0;
	private SwipeMenuListView mListView;
	private MyAdapter mAdapter;
	
	private String userId;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipelistview, container, false);
        // An empty or missing id falls back to the logged-in user's uid, so the list then shows
        // that user's own follows.
        userId = getArguments().getString("userId");
        if(TextUtils.isEmpty(userId)) {
        	userId = String.valueOf(UserManager.getInstance().getUid());
        }
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_framelayout);
        // Keeps the refresh header shown for at least 1000 ms, even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when the list can't scroll further up. The check uses
                // mListView, which is assigned below but before any pull can happen.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
            	// A refresh always requests page 0, and onSuccess then replaces the whole adapter
            	// list.
            	queryData(0);
            }
        });
        // Horizontal drags are not treated as pulls, so sideways swipes on rows still reach the
        // swipe-menu list.
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mListView = (SwipeMenuListView) view.findViewById(R.id.listView);

        mMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.ptr_loadmoreview);
        mMoreContainer.useDefaultFooter();
        mMoreContainer.setShowLoadingForFirstPage(true);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
            	// Pre-increment: from currentPage 0 the first load-more requests page 1. onSuccess
            	// writes the page back once the response arrives.
            	queryData(++currentPage);
            }
        });

        // The 150 ms delay lets the layout attach before autoRefresh fires onRefreshBegin, which
        // loads page 0.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
        return view;
    }
	
	/**
	 * Holds the ItemUser rows. notifyDataChanged swaps in a new list, and notifyAddDataChanged
	 * appends to the current one.
	 */
	class MyAdapter extends BaseAdapter {

        private List<ItemUser> list = new ArrayList<ItemUser>();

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
            // Ids come from each item's hashCode, so they are not positions and two items can
            // share an id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            // Inflates a row only when no recycled view is given, and caches its views in a
            // MyHolder set as the row's tag.
            if (convertView == null) {
                holder = new MyHolder();
                convertView = View.inflate(getActivity(), R.layout.friend_item_layout, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image
                        .getLayoutParams();
                // Forces the avatar to a 60 dp square. At density 2.0, dp2px(60) gives 120 px.
                params.width = dp2px(60);
                params.height = dp2px(60);
                holder.image.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            ItemUser item = (ItemUser) getItem(position);
            holder.name.setText(item.nickname);
			String fileUrl = ApiUrls.getFileUrl(2, item.pic);
			// The image's tag keeps the URL last requested for it, so rebinding a recycled row to
			// the same user doesn't restart the image load.
			if (!fileUrl.equals(holder.image.getTag())) {
				holder.image.setTag(fileUrl);
				ImageLoader.getInstance().displayImage(fileUrl, holder.image, ValrazoApplication.getInstance().getSmallAvatarOptions());
			}
            return convertView;
        }

		public void notifyDataChanged(ApiFriendList list) {
			// A null result or null data leaves the list as it was. Otherwise the adapter keeps
			// the result's own list, which later appends then extend.
			if(list != null && list.getData() != null) {
				this.list = list.getData();
				notifyDataSetChanged();
			}
		}

		public void notifyAddDataChanged(ApiFriendList result) {
			if(result != null && result.getData() != null) {
				this.list.addAll(result.getData());
				notifyDataSetChanged();
			}
		}
    }

    class MyHolder {
        public ImageView image;
        public TextView name;
    }
	
	/**
	 * Any page above 0 sends old=1, and page 0 sends old=0. The page number itself is not sent,
	 * and the same id is sent as both uid and uid2.
	 */
	private void queryData(final int page) {
    	Map<String, Object> param = new HashMap<String, Object>();
		param.put("old", (page > 0) ? 1 : 0);
		param.put("uid", userId);
		param.put("uid2", userId);
		VolleyHelper.getInstance(getActivity()).add(BaseRequest.buildGet("http://203.0.113.1:3005/api/user/follow_list", param, new BaseCallback<ApiFriendList>() {
			@Override
			public Class getResultClass() {
				return ApiFriendList.class;
			}

			@Override
			public void onFail() {
				// Both the footer and the header are closed on failure, because either one may
				// have started the request.
				mMoreContainer.loadMoreError(0, "加载失败!");
				mPtrFrameLayout.refreshComplete();
			}

			@Override
			public void onSuccess(ApiFriendList result) {
				currentPage = page;
				if (currentPage > 0) {
					// Counts as empty when the result is null, its data is null or it has no
					// items. An empty page tells the footer that no more data follows.
					boolean isempty = (result == null || result.getData() == null || result.getData().size() <= 0);
					mMoreContainer.loadMoreFinish(isempty, (isempty == true) ? false : true);
					mAdapter.notifyAddDataChanged(result);
				} else {
					// Page 0 ends the refresh animation and replaces the rows.
					mPtrFrameLayout.refreshComplete();
					mAdapter.notifyDataChanged(result);
				}
			}
		}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	ItemUser item = (ItemUser) mAdapter.getItem(position);
    }

    /**
     * Converts dp to pixels with the device's display metrics, truncating the fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
