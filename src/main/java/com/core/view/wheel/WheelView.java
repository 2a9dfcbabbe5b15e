package com.core.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.core.utils.Utils;
import com.valrazo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items. It shows VISIBLE_ITEMS rows sharing its height, with
 * the current item in the middle one, between two lines; rows before the first or after the last
 * item are blank. Without an exact height each row is 40dp. Dragging moves the current item by
 * one for each row height dragged.
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private final int mDefaultItemHeight;
    private final Paint mLinePaint = new Paint();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDefaultItemHeight = Utils.dip2px(context, 40);
        mLinePaint.setColor(getResources().getColor(R.color.core_line));
        mLinePaint.setStrokeWidth(Utils.dip2px(context, 1));
    }

    /**
     * Shows the items of adapter. The current item index is kept; callers set a new one when
     * it is out of the new adapter's range.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        updateItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item and notifies the changing listeners. An index outside the
     * adapter's range is ignored. The wheel moves at once, animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        updateItems();
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /**
     * Fills the rows around the current item, reusing each row's view, and lets the adapter
     * highlight the current one.
     */
    private void updateItems() {
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int index = mCurrentItem - VISIBLE_ITEMS / 2 + row;
            View cached = getChildAt(row);
            View view = index >= 0 && index < mAdapter.getItemsCount()
                    ? mAdapter.getItem(index, cached, this)
                    : mAdapter.getEmptyItem(cached, this);
            if (view != cached) {
                if (cached != null) {
                    removeViewAt(row);
                }
                addView(view, row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            mAdapter.setTextColor(view, index == mCurrentItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down brings earlier items to the middle.
                int itemHeight = getItemHeight();
                int rows = (int) ((event.getY() - mLastY) / itemHeight);
                if (rows != 0) {
                    int last = mAdapter.getItemsCount() - 1;
                    setCurrentItem(Math.max(0, Math.min(last, mCurrentItem - rows)));
                    mLastY += rows * itemHeight;
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(VISIBLE_ITEMS * mDefaultItemHeight + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int getItemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return height > 0 ? height / VISIBLE_ITEMS : mDefaultItemHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int itemHeight = getItemHeight();
        float top = getPaddingTop() + VISIBLE_ITEMS / 2 * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, mLinePaint);
    }
}
