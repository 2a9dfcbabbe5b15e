// Stand-in for shizhefei's ViewPagerIndicator, repackaged as com.view.view.indicator, which no registry serves.
package com.view.view.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter and listener types of an indicator bar (FixedIndicatorView).
 */
public interface Indicator {

    /**
     * Gives the bar its item views, one per tab.
     */
    abstract class IndicatorAdapter {

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }

    /**
     * Told when the user taps an item of the bar.
     */
    interface OnItemSelectedListener {

        void onItemSelected(View selectItemView, int select, int preSelect);
    }
}
