// Stands in for com.baoyz.swipemenulistview's SwipeMenuCreator: fills the menu a list row offers.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
