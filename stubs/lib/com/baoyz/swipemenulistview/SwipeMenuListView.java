// Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview, boolean listener version),
// which no registry serves here.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows, swiped left, reveal the menu the SwipeMenuCreator built for them.
 * Tapping a menu item calls onMenuItemClick(position, menu, index); the menu closes unless that
 * returns true. A touch outside the open menu closes it. Plain row taps reach the
 * OnItemClickListener as usual.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;

    private OnMenuItemClickListener mOnMenuItemClickListener;

    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    /** The row under the current gesture, and its offset when the gesture began. */
    private MenuRow mTouchRow;
    private int mStartOffset;
    /** Whether the current gesture moves a row; decided once the finger has moved past the slop. */
    private boolean mSwiping;
    private boolean mDecided;
    /** The current gesture closed an open menu and is consumed. */
    private boolean mClosing;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return track(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Follows a gesture; true when it belongs to the swipe menu and is kept from the list.
     */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mClosing = false;
                MenuRow open = findOpenRow();
                mTouchRow = rowAt((int) mDownY);
                if (open != null && !(open == mTouchRow && mDownX >= open.getWidth() + open.offset)) {
                    // outside the open menu: close it and keep the whole gesture
                    open.setOffset(0);
                    mClosing = true;
                    return true;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.offset;
                mDecided = mTouchRow == null || mTouchRow.menuWidth == 0 || mStartOffset != 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mClosing && !mDecided && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDecided = true;
                    mSwiping = Math.abs(dx) > Math.abs(dy);
                    if (mSwiping) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    // The offset is clamped between -menuWidth and 0, so only a left swipe reveals
                    // a menu; the library can also be set to swipe right, which this stub cannot.
                    // For example, with a 300 px menu and a 500 px drag left, the offset stops at
                    // -300.
                    mTouchRow.setOffset((int) Math.max(-mTouchRow.menuWidth, Math.min(0, mStartOffset + dx)));
                }
                return mSwiping || mClosing;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    // On release the row snaps straight to open or shut, with no animation and no
                    // fling check. A 300 px menu opens only once it has been dragged more than 150
                    // px. The library instead scrolls smoothly there and also opens on a fast
                    // fling.
                    mTouchRow.setOffset(-mTouchRow.offset > mTouchRow.menuWidth / 2 ? -mTouchRow.menuWidth : 0);
                }
                return mSwiping || mClosing;
            default:
                return mSwiping || mClosing;
        }
    }

    private MenuRow rowAt(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && y >= child.getTop() && y < child.getBottom()) {
                return (MenuRow) child;
            }
        }
        return null;
    }

    private MenuRow findOpenRow() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && ((MenuRow) child).offset != 0) {
                return (MenuRow) child;
            }
        }
        return null;
    }

    public interface OnMenuItemClickListener {
        /**
         * @return false to close the menu
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view, with its menu laid out just right of it, both shifted left by
     * -offset pixels.
     */
    private class MenuRow extends FrameLayout {

        View content;
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        int menuWidth;
        int offset;
        int position;

        MenuRow(Context context) {
            super(context);
            if (mMenuCreator != null) {
                // The creator gets an empty menu once per row and is never told the row's view
                // type, unlike the library, whose SwipeMenu carries getViewType so that rows of
                // each type can get their own items.
                mMenuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(context);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            setOffset(0);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            setOffset(0);
        }

        void setContent(View view) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        void setOffset(int offset) {
            this.offset = offset;
            if (content != null) {
                content.setTranslationX(offset);
            }
            menuView.setTranslationX(menuWidth + offset);
        }
    }

    /**
     * Wraps the caller's adapter so each row view sits in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setContent(mAdapter.getView(position, row.content, parent));
            row.position = position;
            row.setOffset(0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
