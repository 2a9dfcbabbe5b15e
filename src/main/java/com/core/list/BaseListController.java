/*
 * Wraps a RecyclerView in a pull-to-refresh frame, with an empty/fail text view and a load-more
 * footer, and drives all three from a single integer state. The caller's ListControllerInterface
 * receives requests through shouldRefresh, shouldLoadMore and shouldShowLoading. It answers by
 * calling setData or addData with a STATE_* value, and updateListState turns that value into
 * visibility and footer text. viewCreated must be called after construction to attach the layout
 * manager, the adapter and the scroll listener. The inner adapter owns the items, a separate
 * selection list matched by hashCode, and optional single header and footer views; saveData and
 * restoreData keep the items and state in a temp file.
 */
package com.core.list;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.utils.FileUtils;
import com.core.utils.LogUtil;
import com.core.utils.Utils;
import com.valrazo.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一切关于LIST 展开的控制
 */
public abstract class BaseListController<T>{
	Context mContext;
	/** 真正的数据展示区 */
	protected RecyclerView mListView;
	protected PtrClassicFrameLayout mPtrLayout;
	protected TextView mEmptyText;
	protected ListControllerInterface<T> mInterface;
	private View headerView;

	public View getRootView() {
		return mRootView;
	}

	protected View mRootView;
	/**
	 * Stays true from the moment loadMore calls shouldLoadMore until addData or restoreData resets
	 * it, so only one load-more request runs at a time.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Receives every scroll event, forwarded by the internal listener before the bottom-of-list
	 * check.
	 */
	private RecyclerView.OnScrollListener mExternalScrollListener;


	/**
	 * The adapter is built as a field initializer, so it already exists when the constructor runs
	 * initViews.
	 */
	protected BaseListController<T>.MyAdapter mAdapter = new MyAdapter();
	private View footerView;

	public RecyclerView getmListView() {
		return mListView;
	}

	public void setmListView(RecyclerView mListView) {
		this.mListView = mListView;
	}

	public BaseListController(Context context, ListControllerInterface<T> mInterface){
		mContext = context;
		this.mInterface = mInterface;
		// Only the views are built here; the list has no layout manager or adapter until
		// viewCreated is called.
		mRootView = initViews(LayoutInflater.from(context));
	}

	public void setExternalScrollListener(RecyclerView.OnScrollListener externalScrollListener){
		mExternalScrollListener = externalScrollListener;
	}

	protected View initViews(LayoutInflater inflater) {
		View ret = inflater.inflate(R.layout.fragment_base_list,null);
		mEmptyText = (TextView) ret.findViewById(R.id.empty);
		mEmptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty text acts as a retry button only in STATE_FAIL and STATE_EMPTY, and it
				// hides itself before refreshing.
				if (mState == STATE_FAIL || mState == STATE_EMPTY) {
					mEmptyText.setVisibility(View.GONE);
					refresh();
				}
			}
		});

		mPtrLayout = (PtrClassicFrameLayout) ret.findViewById(R.id.ptr_frame);

		mPtrLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull only notifies the caller and leaves mState unchanged; the animation ends
				// when the caller answers with setData, which calls notifyRefreshComplete.
				mInterface.shouldRefresh();
			}
		});
		mPtrLayout.disableWhenHorizontalMove(true);

		mListView = (RecyclerView) ret.findViewById(R.id.list);
		// The load-more views are built but not attached; they appear only after
		// addLoadMoreFooterView makes them the footer.
		addLoadMoreFooter(inflater);
		return ret;
	}

	public void viewCreated(View ret) {
		int spanCount = mInterface.getSpanCount();
		// A span count of 1, 0 or a negative value gives a vertical linear list, and only values
		// above 1 give a grid.
		if (spanCount > 1) {
			GridLayoutManager manager = new GridLayoutManager(mContext, spanCount);
			mListView.setLayoutManager(manager);
		} else {
			LinearLayoutManager manager = new LinearLayoutManager(mContext);
			manager.setOrientation(LinearLayoutManager.VERTICAL);
			mListView.setLayoutManager(manager);
		}
		mListView.setHasFixedSize(true);
		mListView.setAdapter(mAdapter);
		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if(mExternalScrollListener != null){
					mExternalScrollListener.onScrollStateChanged(recyclerView, newState);
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if(mExternalScrollListener != null){
					mExternalScrollListener.onScrolled(recyclerView, dx, dy);
				}
				// 滚到底部时加载更多
				if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
					loadMore();
				}
			}
		});
	}

	//-------------------------------序列化和反序列化-----------------------------------------

	/**
	 * 序列化的时候用的
	 * @param key 用来做保存数据的路径和文件名
	 */
	public void saveData(String key){
		// A null or empty key turns saving off. Otherwise the file is the temp dir plus "/list_"
		// plus the key; for example, key "news" gives list_news.
		if(TextUtils.isEmpty(key)){
			return;
		}
		ListControllerSerializeContainer container = new ListControllerSerializeContainer();
		// This is the adapter's live list. Its elements must be Serializable, or writeObject
		// throws an IOException, which is only printed here.
		container.mData = mAdapter.getData();
		container.mState = mState;
		container.isLoadingMore = isLoadingMore;
		try (ObjectOutputStream objout = new ObjectOutputStream(new FileOutputStream(FileUtils.getTempDir()+"/list_"+key))) {
			objout.writeObject(container);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 恢复上一次序列化的数据(有可能是空)
	 */
	public void restoreData(String key){
		if(TextUtils.isEmpty(key)){
			return;
		}
		ListControllerSerializeContainer container;
		// A missing or unreadable file is caught and printed, and the current data and state are
		// kept. The visibility update below still runs.
		try (InputStream in = new FileInputStream(FileUtils.getTempDir()+"/list_"+key)) {
			ObjectInputStream objin = new ObjectInputStream(in);
			container = (ListControllerSerializeContainer) objin.readObject();
			mAdapter.setData(container.mData);
			mState = container.mState;
			isLoadingMore = container.isLoadingMore;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		updateListState();
		mAdapter.notifyItemInserted(mAdapter.getItemCount());
	}

	/**
	 * 设置数据
	 * @param data
	 * @param state Controller的状态，参见STATE_*
	 */
	public void setData(List<T> data, int state) {
		// This runs before mState is replaced, so it acts on the previous state. From INITAL,
		// EMPTY or FAIL it hides the loading dialog; otherwise it ends the pull-to-refresh
		// animation.
		notifyRefreshComplete();
		mAdapter.setData(data);

		mState = state;
		// A non-null empty list overrides the given state with STATE_EMPTY. A null list keeps the
		// old items, since the adapter ignores it, but still applies the given state.
		if (data != null && data.isEmpty()) {
			mState = STATE_EMPTY;
		}
		updateListState();
	}

	/**
	 * 添加数据
	 * @param moreData
	 * @param state    listview的状态，参见STATE_
	 */
	public void addData(List<T> moreData, int state) {
		// Clearing the flag lets the next scroll to the bottom request another page. A null list
		// appends nothing, but its state is still applied.
		isLoadingMore = false;
		mAdapter.addData(moreData);
		mState = state;
		updateListState();
	}

	/**
	 * 全选或取消全选
	 */
	public void unOrSelectAll() {
		mAdapter.unOrSelectAll();
	}

	/**
	 * 是否是全选状态
	 */
	public boolean isSelectedAll(){
		// Selection counts as complete when the selected count is at least the data count, so an
		// empty list with nothing selected reports true (0 >= 0).
		return mAdapter != null && mAdapter.getSelectedData().size() >= mAdapter.getCount();
	}

	/**
	 * 数据的数量
	 */
	public int getDataCount(){
		return mAdapter.getCount();
	}

	/**
	 * 获取所有选中的数据
	 */
	public List<T> getSelectedData(){
		return mAdapter.getSelectedData();
	}

	/**
	 * 删除数据通知
	 */
	public void notifyDelSelectedData(){
		mAdapter.notifyDelSelectChanged();
	}

	/**
	 * 获取一个itergratedList的data
	 *
	 * @param position
	 */
	public T getItemData(int position) {
		// The position includes the header. For any position past the data, such as the footer,
		// getItem returns null.
		if (mAdapter.getItemCount() <= position) {
			return null;
		}
		return (T) mAdapter.getItem(position - mAdapter.getHeaderCount());
	}

	/** 获取最后添加的那个元素 */
	public T getLastedItemData() {
		// On an empty list this asks for index -1, and getItem returns null.
		return (T) mAdapter.getItem(mAdapter.getCount() - 1);
	}


	//-------------------------------显示状态管理-----------------------------------------

	/** 未初始化的状态 */
	public static final int STATE_INITAL = 0;
	/** 列表为空 */
	public static final int STATE_EMPTY = 1;
	/** 初始化失败 */
	public static final int STATE_FAIL = 2;
	/** 初始化成功, 由更多内容 */
	public static final int STATE_HAS_MORE = 3;
	/** 加载更多失败 */
	public static final int STATE_LOAD_MORE_FAIL = 4;
	/** 加载完成, 没有更多内容 */
	public static final int STATE_FINISHED = 5;
	/** 加载完成, 无需显示更多footer */
	public static final int STATE_FINISHED_NO_FOOTER = 6;

	/** 当前的状态 */
	private int mState = STATE_INITAL;

	private void updateListState() {
		switch (mState) {
			case STATE_INITAL:
				mEmptyText.setVisibility(View.GONE);
				mPtrLayout.setVisibility(View.GONE);
				break;

			case STATE_FAIL:
			case STATE_EMPTY:
				mEmptyText.setVisibility(View.VISIBLE);
				mPtrLayout.setVisibility(View.GONE);
				break;

			case STATE_LOAD_MORE_FAIL:
			case STATE_HAS_MORE:
			case STATE_FINISHED:
			case STATE_FINISHED_NO_FOOTER:
				mEmptyText.setVisibility(View.GONE);
				mPtrLayout.setVisibility(View.VISIBLE);
				// Content states refresh the footer here, and every state refreshes it again after
				// the switch, so the footer text tracks the state even while hidden.
				updateLoadMoreFooter();
				break;
		}

		updateLoadMoreFooter();
	}

	/**
	 * 加载更多
	 */
	protected void loadMore() {
		//当前有更多内容(或上次加载更多失败), 且没有显示 更多加载 才去做加载与处理
		if ((mState == STATE_HAS_MORE || mState == STATE_LOAD_MORE_FAIL) && !isLoadingMore) {
			// The flag is set before the footer update so that the footer shows the spinner and
			// loading text while the caller fetches.
			isLoadingMore = true;
			updateLoadMoreFooter();
			mInterface.shouldLoadMore();
		}
	}

	/**
	 * 刷新ListView的data
	 */
	public void notifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}

	public void addLoadMoreFooterView() {
		// Only after this call does the adapter count a footer and show the load-more row.
		addFooterView(moreView);
	}

	protected View moreView;
	protected View mMoreLoadingView;
	protected TextView mMoreTextView;

	private void addLoadMoreFooter(LayoutInflater inflater) {
		moreView = View.inflate(mContext, R.layout.auto_load_more_layout, null);
		mMoreTextView = (TextView) moreView.findViewById(R.id.more_text);
		mMoreLoadingView = moreView.findViewById(R.id.more_loading);
	}

	public void addLoadMorePadding(int pad) {
		// Sets 10dp of padding on the footer content's parent on every side, with pad added to the
		// bottom.
		int p = Utils.dip2px(mRootView.getContext(), 10);
		((View) mMoreLoadingView.getParent()).setPadding(p, p, p, p + pad);
	}

	public void setEnabled(boolean enabled) {
		mPtrLayout.setEnabled(enabled);
	}

	private void updateLoadMoreFooter() {
		mMoreTextView.setVisibility(View.VISIBLE);
		// Each call turns clickability off. setOnClickListener in the LOAD_MORE_FAIL case turns it
		// back on, so the retry tap works only while that state holds.
		mMoreTextView.setClickable(false);
		if(isLoadingMore){
			mMoreLoadingView.setVisibility(View.VISIBLE);
			mMoreTextView.setText(R.string.loading_more);
		}else{
			mMoreLoadingView.setVisibility(View.GONE);
			// INITAL, EMPTY and FAIL leave the footer text unchanged.
			switch (mState) {
				case STATE_FINISHED:
					mMoreTextView.setText(R.string.no_more);
					break;

				case STATE_FINISHED_NO_FOOTER:
					mMoreTextView.setVisibility(View.GONE);
					break;

				case STATE_LOAD_MORE_FAIL:
					mMoreTextView.setText(R.string.loading_failed);
					mMoreTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retry works because loadMore accepts STATE_LOAD_MORE_FAIL as well as
							// STATE_HAS_MORE.
							loadMore();
						}
					});
					break;

				case STATE_HAS_MORE:
					mMoreTextView.setText(R.string.loading_more);
					break;
			}
		}
	}
	//-----------------刷新事件处理--------------------------------------
	public void refresh() {
		LogUtil.d("refresh: content visible=" + (mPtrLayout.getVisibility()==View.VISIBLE));
		// Without content, the caller's loading dialog is shown; with content, the pull-to-refresh
		// animation is started instead.
		switch (mState) {
			case STATE_INITAL:
			case STATE_EMPTY:
			case STATE_FAIL:
				mInterface.shouldShowLoading(true);
				break;

			case STATE_FINISHED:
			case STATE_FINISHED_NO_FOOTER:
			case STATE_HAS_MORE:
			case STATE_LOAD_MORE_FAIL:
				mPtrLayout.autoRefresh();
				break;
		}
		// The caller is asked to refresh whatever the state.
		mInterface.shouldRefresh();
	}
	private void notifyRefreshComplete() {
		switch (mState) {
			case STATE_INITAL:
			case STATE_EMPTY:
			case STATE_FAIL:
				mInterface.shouldShowLoading(false);
				break;

			case STATE_FINISHED:
			case STATE_FINISHED_NO_FOOTER:
			case STATE_HAS_MORE:
			case STATE_LOAD_MORE_FAIL:
				mPtrLayout.refreshComplete();
				break;
		}
	}
	//------------------适配器管理---------------------
	public class MyAdapter extends RecyclerView.Adapter {
		/**
		 * The adapter keeps its own list. setData copies into it, and getData and saveData hand
		 * out this same instance.
		 */
		private List<T> mData = new ArrayList<>();
		private List<T> selectedData = new ArrayList<>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			// Header and footer rows wrap the single shared headerView or footerView rather than
			// inflating new ones.
			if (viewType == ListControllerInterface.ITEM_VIEW_TYPE_HEADER) {
				holder = BaseListController.this.createHeaderViewHolder();
			} else if (viewType == ListControllerInterface.ITEM_VIEW_TYPE_FOOTER) {
				holder = BaseListController.this.createFooterViewHolder();
			} else {
				// Each data row gets a fresh BaseViewHolder from the caller, with its view forced
				// to MATCH_PARENT in both dimensions.
				BaseViewHolder<T> myHolder = BaseListController.this.mInterface.newViewHolder();
				View view = myHolder.createView(parent.getContext(), viewType);
				ViewGroup.LayoutParams params= view.getLayoutParams();
				if(params == null){
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}else{
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				view.setLayoutParams(params);
				holder = new MyViewHolder(view, myHolder);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = getItemViewType(position);
			// Header and footer rows have nothing to bind. Data rows are looked up at the position
			// minus the header count, so with a header, position 1 binds item 0.
			if (viewType != ListControllerInterface.ITEM_VIEW_TYPE_HEADER
					&& viewType != ListControllerInterface.ITEM_VIEW_TYPE_FOOTER) {
				T t = (T) getItem(position - getHeaderCount());
				// This takes the adapter position, because getItemData subtracts the header
				// itself.
				boolean isSelected = isSelectedItem(position);
				((MyViewHolder) holder).holder.updateView(this, t, getItemViewType(position), position);
				((MyViewHolder) holder).holder.selectedView(this, t, getItemViewType(position), position,isSelected);
			}
		}

		public Object getItem(int position) {
			// Returns null outside the data: past its end, for example at the footer position, or
			// before its start, for example the last item of an empty list.
			if (mData == null || position < 0 || position >= mData.size()) {
				return null;
			}
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the item's hashCode, using the same header offset as binding.
			return getItem(position -mAdapter.getHeaderCount()).hashCode();
		}

		public int getHeaderCount() {
			// The header counts only when a header view is set and the caller's type for position
			// 0 is HEADER.
			return headerView != null
					&& getItemViewType(0) == ListControllerInterface.ITEM_VIEW_TYPE_HEADER
					? 1 : 0;
		}

		private int getFooterCount(int realCount) {
			// realCount is ignored, and any set footer view adds exactly one row.
			return footerView != null ? 1 : 0;
		}

		@Override
		public int getItemCount() {
			int size;
			size = mData == null ? 0 : mData.size();
			// For example, a header, 5 items and a footer give 1 + 5 + 1 = 7 rows.
			return getHeaderCount() + size + getFooterCount(mData.size());
		}

		private int getCount() {
			return mData.size();
		}

		/**
		 * 带heard 和footer的情况
		 * @param position
		 */
		@Override
		public int getItemViewType(int position) {
			// The caller gets the item at the raw position, not offset by the header, along with
			// the data count; mapping positions to header and footer types is left to the caller.
			return BaseListController.this.mInterface.getItemViewType((T)getItem(position),position,getCount());
		}

		public void setData(List<T> list) {
			// A null list is ignored. The copy keeps later changes to the caller's list out of the
			// adapter.
			if(list!=null){
				mData.clear();
				mData.addAll(new ArrayList<T>(list));
				notifyDataSetChanged();
			}
		}

		public void addData(List<T> more) {
			if (more!= null) {
				// The elements are appended directly, without copying the incoming list.
				mData.addAll(more);
				notifyDataSetChanged();
			}
		}

		public List<T> getData() {
			return mData;
		}

		public void unOrSelectAll() {
			// Toggles between all and none: fewer selected than items selects every item,
			// otherwise the selection is cleared.
			int selected = getSelectedData().size();
			if(selected<getDataCount()){
				selectedData.clear();
				selectedData.addAll(mData);
			}else{
				selectedData.clear();
			}
			notifyDataSetChanged();
		}

		private boolean isSelectedItem(int position){
			// Matching is by hashCode, so two different items with equal hash codes share one
			// selection state.
			T t=getItemData(position);
			boolean isSelected = false;
			for(int i = 0; i < getSelectedData().size(); i++){
				T selectedData =  getSelectedData().get(i);
				if(selectedData.hashCode() == t.hashCode()){
					isSelected = true;
					break;
				}
			}
			return isSelected;
		}

		public void unOrSelectItem(int position){
			// Removes the item from the selection if found, otherwise adds it, then reports the
			// new state (true for added) to the caller.
			T t=getItemData(position);
			boolean isSelected = false;
			for(int i = 0; i < getSelectedData().size(); i++){
				T selectedData =  getSelectedData().get(i);
				if(selectedData.hashCode() == t.hashCode()){
					isSelected = true;
					getSelectedData().remove(i);
					break;
				}
			}
			if(!isSelected){
				getSelectedData().add(t);
			}
			notifyDataSetChanged();
			if(mInterface != null){
				mInterface.onUnOrSelectItem(t, position, !isSelected);
			}
		}

		public List<T> getSelectedData(){
			if(selectedData == null){
				selectedData = new ArrayList<>();
			}
			return selectedData;
		}

		public void notifySelectItemChanged(int position) {
			T t=getItemData(position);
			if(mInterface != null){
				mInterface.onSelectDataChanged(t, position);
			}
		}

		public void notifyDelSelectChanged() {
			// For each selected item, the first data item with the same hashCode is removed from
			// the data, along with the selection entry. Selected items with no match stay
			// selected.
			for (int i = 0; i < getSelectedData().size(); i++) {
				T selectedD = getSelectedData().get(i);
				for (int j = 0; j < getCount(); j++) {
					Object d = getItem(j);
					if (selectedD.hashCode() == d.hashCode()) {
						// Removal is by equals, so it drops the first element equal to d.
						mData.remove(d);
						getSelectedData().remove(i);
						// 移除后下一个选中项移到了当前下标
						i--;
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}


	//-------------------------------header and footer Views-----------------------------------------
	private class MyViewHolder extends RecyclerView.ViewHolder {
		public BaseViewHolder<T> holder;

		public MyViewHolder(View itemView, BaseViewHolder<T> holder) {
			super(itemView);
			this.holder = holder;
		}
	}

	/**
	 * Each call wraps the one headerView, so every header holder shares that same view.
	 */
	public BaseListController<T>.MyViewHolder createHeaderViewHolder() {
		return new MyViewHolder(headerView, new BaseViewHolder<T>() {
			@Override
			public View createView(Context context, int viewType) {
				return headerView;
			}

			@Override
			public void updateView(MyAdapter adapter, T data, int viewType, int position) {
			}
		});
	}

	public RecyclerView.ViewHolder createFooterViewHolder() {
		return new MyViewHolder(footerView, new BaseViewHolder<T>() {
			@Override
			public View createView(Context context, int viewType) {
				return footerView;
			}

			@Override
			public void updateView(MyAdapter adapter, T data, int viewType, int position) {
			}
		});
	}

	public void addHeaderView(View headerView) {
		// The view is stored first, its layout is forced to MATCH_PARENT, and then the adapter is
		// told to rebind.
		this.headerView = headerView;
		ViewGroup.LayoutParams params= headerView.getLayoutParams();
		if(params == null){
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}else{
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		headerView.setLayoutParams(params);
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	public void removeHeaderView(View headerView) {
		// The argument is ignored and the adapter is not notified, so the header disappears on the
		// next notify.
		this.headerView = null;
	}

	public void addFooterView(View footerView) {
		this.footerView = footerView;
		ViewGroup.LayoutParams params= footerView.getLayoutParams();
		if(params == null){
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}else{
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		footerView.setLayoutParams(params);
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	public void removeFooterView(View footerView) {
		// As with the header, the argument is ignored and no notify happens here.
		this.footerView = null;
	}

	public void setPadding(int left,int right,int top,int bottom){
		// The arguments arrive as left, right, top, bottom and are reordered to the platform's
		// left, top, right, bottom.
		mListView.setPadding(left,top,right,bottom);
	}
}
