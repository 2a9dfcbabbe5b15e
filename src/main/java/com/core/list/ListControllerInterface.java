package com.core.list;

import java.util.List;

/**
 * Callbacks the controller relies on. getItemViewType must return HEADER and FOOTER at those
 * positions, because the adapter routes rows by these values.
 */
public interface ListControllerInterface<T> {
	/** listview header type */
	int ITEM_VIEW_TYPE_HEADER = 0;
	/** listview item类型 */
	int ITEM_VIEW_TYPE_ITEM = 1;
	/** listview footer类型，若无footer，则不会触发 */
	int ITEM_VIEW_TYPE_FOOTER = 2;

	/**
	 * Called once for each item holder the adapter creates.
	 */
	BaseViewHolder<T> newViewHolder();
	/**
	 * 列表是否需要一次刷新,包括初始化加载
	 */
	void shouldRefresh();

	/**
	 * 是否显示Dialog, 该Dialog主要给开始没有数据的时候显示
	 * @param show 是否显示
	 */
	void shouldShowLoading(boolean show);

	/**
	 * 列表是否需要加载更多
	 */
	void shouldLoadMore();

	/**
	 * 如果当前的adapter包含预先添加的header 和 footer 实现这个返回真实的类型
	 * @param data 该位置的数据
	 * @param pos 包含header 与 footer 的位置,从0开始
	 * @param totalCount 不包含header 与 footer 的数据数量
	 */
	int getItemViewType(T data,int pos,int totalCount);

	/**
	 * 网格模式中网格的列数
	 */
	int getSpanCount();

	/**
	 * 更新选择数据变化，当选择的巡逻变化或者有选择数据选中或者取消的时候
	 */
	void onUnOrSelectItem(T t,int pos,boolean isSelect);

	/**
	 * 更新选择数据变化，当真是数据变化的时候
	 * @param t
	 * @param pos
	 */
	void onSelectDataChanged(T t,int pos);

	/**
	 * 获取选中的数据
	 */
	List<T> getSelectedData();

	/**
	 * 获取列表总数
	 */
	int getDataCount();

	/**
	 * 通知删除选中的数据
	 */
	void notifyDelSelectedData();
}
