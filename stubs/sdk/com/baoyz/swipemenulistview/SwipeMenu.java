// Stand-in for the SwipeMenuListView UI library, which no registry serves: the items of one row's
// menu, in the order they were added (that order is the index the click listener receives).
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Built without a Context here; the library's SwipeMenu takes one.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
