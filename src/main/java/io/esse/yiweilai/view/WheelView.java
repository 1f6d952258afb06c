/*
 * Shows a list as a column of equal-height TextViews inside this ScrollView, padded with blank
 * rows so any item can sit in the middle. Scrolling recolours the row nearest the middle. After
 * the finger lifts, scrollerTask polls the scroll position until it stops changing. It then snaps
 * to the nearest row boundary and reports the item. All row math uses itemHeight and offset, so
 * setOffset must come before setItems.
 */
package io.esse.yiweilai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下各显示 offset 行，选中行在中间两条线之间；滚动停下后对齐到最近的一行并回调
 */
public class WheelView extends ScrollView {
	private static final int SELECTED_COLOR = 0xff333333;
	private static final int NORMAL_COLOR = 0xffbbbbbb;
	private static final int LINE_COLOR = 0xff6fb82c;
	/**
	 * 检查滚动是否停下的间隔（毫秒）
	 */
	private static final int NEW_CHECK = 50;

	private LinearLayout views;
	/**
	 * 含上下各 offset 个空行的选项
	 */
	private List<String> items = new ArrayList<String>();
	/**
	 * The number of blank rows added above and below, and rows shown on each side of the
	 * selection.
	 */
	private int offset = 1;
	private int displayItemCount;
	/**
	 * 选中行在 items 里的下标
	 */
	private int selectedIndex;
	/**
	 * Measured once from the first row created; every row is then treated as this height.
	 */
	private int itemHeight;
	/**
	 * Scroll position from the previous poll; a match between two polls means scrolling has
	 * stopped.
	 */
	private int initialY;
	private Paint linePaint;
	private OnWheelViewListener onWheelViewListener;

	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			// Keeps re-posting itself every 50 ms while the position still changes.
			int newY = getScrollY();
			if (initialY != newY) {
				initialY = newY;
				postDelayed(scrollerTask, NEW_CHECK);
				return;
			}
			if (itemHeight == 0) {
				return;
			}
			// This rounds to the nearest row. With rows of 100 and a scroll of 260, the remainder
			// 60 is over 50, so the wheel snaps to 300 and selectedIndex becomes 3 + offset.
			int remainder = initialY % itemHeight;
			int divided = initialY / itemHeight;
			if (remainder > itemHeight / 2) {
				divided++;
			}
			selectedIndex = divided + offset;
			if (remainder != 0) {
				// Already aligned positions are not scrolled again.
				smoothScrollTo(0, divided * itemHeight);
			}
			// Called right away, while any snap scroll is still running.
			onSeletedCallBack();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	public interface OnWheelViewListener {
		/**
		 * @param selectedIndex 选中项在 setItems 的列表里的下标
		 */
		void onSelected(int selectedIndex, String item);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	/**
	 * 选中行上下各显示的行数，在 setItems 之前设置
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		// Blank rows before and after let the first and last real items reach the middle row.
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		displayItemCount = offset * 2 + 1;
		selectedIndex = offset;
		views.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setText(item);
			tv.setGravity(Gravity.CENTER);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					getResources().getDisplayMetrics());
			tv.setPadding(padding, padding, padding, padding);
			// A 0, 0 spec is UNSPECIFIED both ways, giving the text's natural height with its
			// padding.
			if (itemHeight == 0) {
				tv.measure(0, 0);
				itemHeight = tv.getMeasuredHeight();
			}
			views.addView(tv);
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			// Height is exactly displayItemCount rows, e.g. 3 rows of 60 px give 180 px. This only
			// applies once layout params exist.
			lp.height = itemHeight * displayItemCount;
			setLayoutParams(lp);
		}
		// Colours the rows for the current scroll position, since onScrollChanged has not run yet.
		refreshItemView(getScrollY());
	}

	/**
	 * 选中 setItems 列表里下标为 position 的一项（滚动到该行）
	 */
	public void setSeletion(int position) {
		final int p = position;
		// The blanks above mean that scrolling p rows puts list item p in the middle. With offset
		// 1 and p 2, the scroll is 2 rows and items[3] is centred.
		selectedIndex = p + offset;
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so the scroll runs after the pending layout of the new rows.
				smoothScrollTo(0, p * itemHeight);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemView(t);
	}

	/**
	 * 位于中间的一行用深色，其余用浅色
	 */
	private void refreshItemView(int y) {
		if (itemHeight == 0) {
			return;
		}
		// Same rounding as in scrollerTask: the top visible row plus offset, moved on by one past
		// half a row.
		int position = y / itemHeight + offset;
		if (y % itemHeight > itemHeight / 2) {
			position++;
		}
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	@Override
	public void fling(int velocityY) {
		// A third of the velocity makes flings travel a shorter distance.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Restarts polling from the lift position; the earlier pending check is removed so
			// only one poller runs.
			initialY = getScrollY();
			removeCallbacks(scrollerTask);
			postDelayed(scrollerTask, NEW_CHECK);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The canvas here is already shifted by the scroll, so adding getScrollY keeps the two
		// lines fixed on screen, e.g. at 60 and 120 px for rows of 60 with offset 1.
		super.dispatchDraw(canvas);
		// 选中行上下的两条线，随滚动位置固定在中间
		float top = getScrollY() + itemHeight * offset;
		float bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	private void onSeletedCallBack() {
		if (onWheelViewListener != null) {
			// Subtracting offset turns the padded index back into an index in the caller's list.
			onWheelViewListener.onSelected(selectedIndex - offset, items.get(selectedIndex));
		}
	}
}
