package com.core.list;

import android.content.Context;
import android.view.View;

/**
 * One instance per item row, made by newViewHolder. updateView runs on every bind, then
 * selectedView, which does nothing unless overridden.
 */
public abstract class BaseViewHolder<T> {
	/**
	 *  真正拿到视图后，外联处理
	 * @param context
	 * @param viewType
	 */
	public abstract View createView(Context context,int viewType);

	/**
	 * 更新视图，因为开始 adapter 是缓存的，这时候如果针对同样的Itemtype
	 * 则复用不会，更具data change
	 * @param viewType
	 */
	public abstract void updateView(BaseListController<T>.MyAdapter adapter,T data,int viewType ,int pos);

	/**
	 * 变化是更新的是点击选择状态
	 * @param data
	 * @param viewType
	 * @param pos
	 */
	public void selectedView(BaseListController<T>.MyAdapter myAdapter,T data,int viewType ,int pos,boolean isSelected){
		//		noop
	}
}
