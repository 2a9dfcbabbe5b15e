// Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves here.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row when SwipeMenuListView creates that row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
