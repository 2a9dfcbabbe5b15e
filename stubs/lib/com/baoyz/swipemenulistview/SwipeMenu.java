// Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves here.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items one row reveals when it is swiped left, in order from left to right.
 */
public class SwipeMenu {

    List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
