// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), not served by any registry here: only the members this app calls.
package com.baoyz.swipemenulistview;

/** Fills the menu of a row (called once per row view). */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
