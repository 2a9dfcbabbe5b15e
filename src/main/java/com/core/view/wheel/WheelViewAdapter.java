package com.core.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The simple wheel adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets the view of the item at the given index
     * @param index the item index
     * @param cachedView a view that may be reused
     * @param parent the parent view
     * @return the item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets the view of an empty item
     * @param cachedView a view that may be reused
     * @param parent the parent view
     * @return the empty item view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers a data set observer
     * @param listener the observer
     */
    void registerDataSetObserver(DataSetObserver listener);

    /**
     * Unregisters a data set observer
     * @param listener the observer
     */
    void unregisterDataSetObserver(DataSetObserver listener);

    /**
     * Lets the adapter style an item view according to whether it is the current item. The boolean
     * is true for the current item, and the colours used are up to each implementation.
     */
    void setTextColor(View view, boolean isCurrentItem);
}
