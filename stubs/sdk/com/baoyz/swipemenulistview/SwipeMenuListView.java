// Stand-in for the SwipeMenuListView UI library, which no registry serves: a ListView whose rows,
// dragged to the left past half the menu's width, slide open to show the menu the creator built for
// them; a click on a menu item closes the row and reaches the listener with the row's position and
// the item's index. A touch elsewhere while a row is open only closes that row.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int IDLE = 0;
	private static final int SWIPING = 1;
	/** The gesture scrolls the list (or is not a swipe); left to ListView. */
	private static final int SCROLLING = 2;
	/** The gesture only closed an open row; nothing else happens until the finger lifts. */
	private static final int SWALLOWED = 3;

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;

	private int state = IDLE;
	private float downX, downY;
	private int startOffset;
	private Row touchRow;
	private Row openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			if (state == SWALLOWED) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == IDLE && startSwipe(ev)) {
				drag(ev);
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (state == SWALLOWED) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				state = IDLE;
			}
			return true;
		}
		if (state == IDLE && action == MotionEvent.ACTION_MOVE) {
			startSwipe(ev);
		}
		if (state == SWIPING) {
			if (action == MotionEvent.ACTION_MOVE) {
				drag(ev);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Only the drag distance decides here; the library also opens a row on a fast
				// fling.
				if (touchRow.offset > touchRow.menuWidth / 2) {
					touchRow.setOffset(touchRow.menuWidth);
					openRow = touchRow;
				} else {
					touchRow.setOffset(0);
					if (openRow == touchRow) {
						openRow = null;
					}
				}
				state = IDLE;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		state = IDLE;
		touchRow = null;
		int position = pointToPosition((int) downX, (int) downY);
		if (position != INVALID_POSITION) {
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof Row) {
				touchRow = (Row) child;
			}
		}
		if (openRow != null) {
			// Only a touch on the open row's menu goes through; any other closes the menu.
			if (touchRow != openRow || downX < openRow.getWidth() - openRow.offset) {
				openRow.setOffset(0);
				openRow = null;
				state = SWALLOWED;
			}
		}
	}

	/** Starts a swipe when the finger has moved far enough sideways; returns whether it did. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (touchRow == null || touchRow.menuWidth == 0 || (dy > touchSlop && dy >= dx)) {
			if (dx > touchSlop || dy > touchSlop) {
				state = SCROLLING;
			}
			return false;
		}
		if (dx <= touchSlop) {
			return false;
		}
		state = SWIPING;
		startOffset = touchRow.offset;
		// ListView forgets the press, so the swipe is neither an item click nor a long press.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void drag(MotionEvent ev) {
		int offset = startOffset - (int) (ev.getX() - downX);
		touchRow.setOffset(Math.max(0, Math.min(touchRow.menuWidth, offset)));
	}

	private void menuItemClicked(Row row, int index) {
		row.setOffset(0);
		if (openRow == row) {
			openRow = null;
		}
		if (menuItemClickListener != null) {
			menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		}
	}

	/** A row: the adapter's view at full width, and the menu laid out to its right. */
	private class Row extends ViewGroup {
		final SwipeMenu menu;
		final LinearLayout menuView;
		int menuWidth;
		View content;
		int position;
		int offset;

		Row(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				// Each button shows only the title; the library's items may also show an icon.
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.background);
				button.setText(item.title);
				button.setTextSize(item.titleSize);
				button.setTextColor(item.titleColor);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuItemClicked(Row.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width,
						LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			addView(menuView);
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view, 0);
			}
		}

		/**
		 * Moves at once here; the library's rows slide open and shut with a Scroller animation.
		 */
		void setOffset(int offset) {
			this.offset = offset;
			scrollTo(offset, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			content.layout(0, 0, width, height);
			menuView.layout(width, 0, width + menuWidth, height);
		}
	}

	/** Wraps the app's adapter: each of its views goes into a Row with that row's menu. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = (Row) convertView;
			if (row == null) {
				// The creator gets each new row's menu with no view type; the library's adapter
				// sets the item's view type on the menu first, so a creator there can build a
				// different menu for each type.
				SwipeMenu menu = new SwipeMenu();
				if (creator != null) {
					creator.create(menu);
				}
				row = new Row(getContext(), menu);
			} else {
				// A row shown again (other position or changed data) starts closed.
				row.setOffset(0);
				if (openRow == row) {
					openRow = null;
				}
			}
			row.setContent(adapter.getView(position, row.content, parent));
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
