package com.core.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centered TextViews showing getItemText. The current item is
 * drawn dark and the others gray.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private static final int CURRENT_TEXT_COLOR = 0xFF101010;
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Text size of the items, in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * The text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        view.setText(getItemText(index));
        return view;
    }

    /**
     * A blank item, used for the rows above the first and below the last item.
     */
    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        view.setText(null);
        return view;
    }

    private TextView getTextView(View cachedView) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setSingleLine();
        return view;
    }

    @Override
    public void setTextColor(View view, boolean isCurrentItem) {
        ((TextView) view).setTextColor(isCurrentItem ? CURRENT_TEXT_COLOR : TEXT_COLOR);
    }

    /**
     * The items of a text adapter do not change once it is built, so there is nothing to
     * notify and observers are not kept.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
