// Stand-in for shizhefei's ViewPagerIndicator, repackaged as com.view.view.indicator, which no registry serves.
package com.view.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of the adapter's item views sharing the width equally. One item is selected at a time
 * (View.setSelected, so colour state lists follow it); a tap selects that item and tells the
 * OnItemSelectedListener.
 */
public class FixedIndicatorView extends LinearLayout {

    private Indicator.OnItemSelectedListener mListener;

    private int mSelected = -1;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(Indicator.IndicatorAdapter adapter) {
        removeAllViews();
        mSelected = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int preSelect = mSelected;
                    setCurrentItem(position);
                    if (mListener != null) {
                        mListener.onItemSelected(v, position, preSelect);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(0);
    }

    public void setOnItemSelectListener(Indicator.OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item) {
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        mSelected = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }
}
