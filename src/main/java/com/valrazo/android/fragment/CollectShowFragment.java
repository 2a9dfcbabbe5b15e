/*
 * Lists the current user's collected shows in a swipe-menu list with pull-to-refresh and load-more
 * paging. Shortly after the view is created, an automatic refresh runs queryData(0), which
 * replaces all rows with the first page. Scrolling to the end runs queryData with a higher page
 * number, and that call sends the last row's coid as a cursor and appends what comes back. Tapping
 * a row hands the whole ItemShow to the show detail screen. The single swipe-menu item posts a
 * request to cancel the collection entry, and the row is removed on success. The load-more handler
 * and the query callback both read and write currentPage.
 */
package com.valrazo.android.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.FragmentContainerActivity;
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiShowList;
import com.valrazo.android.model.ItemShow;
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

public class CollectShowFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
	private SwipeMenuListView mListView;
	private PtrFrameLayout mPtrFrameLayout;
	private MyAdapter mAdapter;
	private LoadMoreListViewContainer mMoreContainer;
	/**
	 * Page of the last successful load: 0 after a refresh and above 0 after load-more. It is
	 * raised before a load-more request, and a successful reply sets it to the page that was asked
	 * for.
	 */
	private int currentPage = 0;
	
	/**
	 * Ignores the activity and returns a new fragment without arguments.
	 */
	public static Fragment actoinInstance(FragmentActivity activity) {
		return new CollectShowFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_swipelistview, container, false);
		mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_framelayout);
		// The refresh header stays up for at least 1000 ms, even when data arrives earlier.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when mListView cannot scroll further up. The field is
                // set a few lines below, before any touch can arrive.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// Every pull restarts from page 0 and replaces the rows.
            	queryData(0);
            }
        });
		// Keeps sideways swipes for the row menu instead of treating them as a pull.
		mPtrFrameLayout.disableWhenHorizontalMove(true);
		
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		mMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.ptr_loadmoreview);
        mMoreContainer.useDefaultFooter();
        mMoreContainer.setShowLoadingForFirstPage(true);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row's menu has just this one item, so onMenuItemClick only ever gets index
				// 0.
				SwipeMenuItem openItem = new SwipeMenuItem(
						getActivity());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));// 设置背景色
				openItem.setWidth(dp2px(60));
				openItem.setTitle("删除");
				openItem.setTitleSize(14);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(this);
        mListView.setOnItemClickListener(this);
        mMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryData(++currentPage);
            }
        });
        // Triggers the pull-to-refresh 150 ms after the view is built, which calls onRefreshBegin
        // and thus loads page 0.
        mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 150);

		return view;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the list throw inside getItem; the null check only skips a null
		// element.
		ItemShow show = (ItemShow) mAdapter.getItem(position);
        if (show != null) {
            Bundle b = new Bundle();
            // The whole ItemShow is put in the bundle as a Serializable under key_show, so the
            // detail screen receives the item itself, not an id.
            b.putSerializable("key_show", show);
            FragmentContainerActivity.startFragment(this, ShowDetailFragment.class.getName(), b);
        }
	}
	@Override
	public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			final ItemShow show = (ItemShow) mAdapter.getItem(position);
			if (show != null) {
				// Sends cancel 1 with type 3 and the show's vid, so the server removes this show
				// from the user's collection.
				String uid = String.valueOf(UserManager.getInstance().getUid());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("cancel", "1");
				params.put("type", "3");
				params.put("uid", uid);
                params.put("id", show.vid);
                VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(
                        BaseRequest.buildPost("http://203.0.113.10:3005/api/user/collect", params, new BaseCallback<ApiBase>() {
                        	@Override
                            public void onSuccess(ApiBase result) {
                                if (mAdapter != null) {
                                    // The row is removed locally only after the server answers
                                    // with success, by the show tapped, wherever it is by then.
                                    mAdapter.notifyDataRemoved(show);
                                }
                            }
                        	@Override
                            public Class<ApiBase> getResultClass() {
                                return ApiBase.class;
                            }
                        	@Override
                            public void onFail() {
                                ToastManager.show(getActivity(), "删除失败!");
                            }
			            }));
			}
			break;
		}
		// A false return lets the swipe list close the open menu once the item is handled.
		return false;
	}

	/**
	 * i selects the page: 0 reloads from the start, and any value above 0 asks for the items after
	 * the last row now shown.
	 */
	private void queryData(final int i) {
		String uid = String.valueOf(UserManager.getInstance().getUid());
		Map<String, Object> params = new HashMap<String, Object>();
		// Load-more pages use the last row's coid as the cursor. For example, with rows whose
		// coids are 40, 33 and 27, the request carries old=1 and coid=27, while a refresh carries
		// old=0 and coid=0.
		params.put("old", i > 0 ? 1 : 0);
        params.put("coid", i > 0 ? mAdapter.getLastedCoid() : 0L);
        params.put("uid", uid);
        params.put("uid2", uid);
		VolleyHelper.getInstance(getActivity()).add(
                BaseRequest.buildGet("http://203.0.113.10:3005/api/user/collect_video", params, new BaseCallback<ApiShowList>() {
                    @Override
                    public Class getResultClass() {
                        return ApiShowList.class;
                    }
                    // Both the load-more footer and the refresh header are reset on failure, since
                    // the callback does not know which kind of request it served.
                    @Override
                    public void onFail() {
                    	mMoreContainer.loadMoreError(0, "加载失败!");
                    	mPtrFrameLayout.refreshComplete();
                    }
                    @Override
                    public void onSuccess(ApiShowList result) {
                    	// currentPage is set only here, on success, so it reflects the page
                    	// actually received.
                    	currentPage = i;
                        if (currentPage > 0) { // 加载更多
                        	// A null or empty reply means nothing is left. For example, 0 items
                        	// give noMore true, and the footer is told true and false.
                        	boolean noMore = (result == null || result.getData() == null || result.getData().size() <= 0);
                        	mMoreContainer.loadMoreFinish(noMore, !noMore);
                        	mAdapter.notifyAddDataChanged(result);
                        } else { // refresh
                        	// A null reply still ends the refresh; notifyDataChanged ignores it
                        	// and keeps the current rows.
                        	mPtrFrameLayout.refreshComplete();
                        	mAdapter.notifyDataChanged(result);
                        }
                    }
                }));
	}

	/**
	 * Turns dp into whole pixels using the display density; for example, 60 dp at density 3.0
	 * gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Backs the list with ItemShow rows. A refresh swaps in the reply's list, load-more appends to
	 * it, and the last row gives the paging cursor.
	 */
	class MyAdapter extends BaseAdapter {
		private List<ItemShow> list = new ArrayList<ItemShow>();
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int i) {
			return list.get(i);
		}
		@Override
		public long getItemId(int i) {
			// Row ids follow ItemShow's hashCode rather than the row position.
			return getItem(i).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			MyHolder holder = null;
			// Only a fresh row inflates the layout and sizes the image to 60 dp square; it keeps
			// its views in a MyHolder tag so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = View.inflate(getActivity(), R.layout.collectswipe_item_layout, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				params.width = dp2px(60);
				params.height = dp2px(60);
				holder.image.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			ItemShow show = (ItemShow) getItem(position);
			holder.name.setText(show.title);
			holder.content.setText(show.info);
			// The thumbnail URL is built from the show's fid with the first argument fixed at 2.
			String url = ApiUrls.getFileUrl(2, show.fid);
			// Skips reloading when this image view already shows the same URL, which is kept in
			// its tag.
			if (!url.equals(holder.image.getTag())) {
				holder.image.setTag(url);
				ImageLoader.getInstance().displayImage(url, holder.image, ValrazoApplication.getInstance().getDisplayOptions());
			}
			return convertView;
		}

		public void notifyDataChanged(ApiShowList result) {
			if (result != null && result.getData() != null) {
				// The adapter takes over the reply's list object itself, and later pages are
				// appended to that same list.
				list = result.getData();
				notifyDataSetChanged();
			}
		}

		public void notifyDataRemoved(ItemShow show) {
			if (list != null) {
				// A show no longer listed (the list was refreshed meanwhile) removes nothing.
				list.remove(show);
				notifyDataSetChanged();
			}
		}

		public long getLastedCoid() {
			// Returns 0 for an empty list; otherwise it returns the coid of the last row, which is
			// the cursor for the next page.
			return getCount() <= 0 ? 0L : ((ItemShow)getItem(getCount() - 1)).coid;
		}

		public void notifyAddDataChanged(ApiShowList result) {
			if (result != null && result.getData() != null) {
				list.addAll(result.getData());
				notifyDataSetChanged();
			}
		}
	}

	class MyHolder {
		public ImageView image;
		public TextView name;
		public TextView content;
	}
}
