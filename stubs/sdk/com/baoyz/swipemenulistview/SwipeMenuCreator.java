// Stand-in for the SwipeMenuListView UI library, which no registry serves: builds the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
