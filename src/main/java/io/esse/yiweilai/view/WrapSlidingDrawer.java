/*
 * A SlidingDrawer that measures itself as handle height plus content height instead of filling its
 * parent, and that splits touches on the handle by area. On each ACTION_DOWN, gestureAt classifies
 * the point. The whole gesture then either goes to the children as usual, is swallowed, or is left
 * to SlidingDrawer's own drag and tap handling. Hit tests compare the point with visible
 * descendants' rectangles converted into this view's coordinates.
 */
package io.esse.yiweilai.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 高度随内容的竖直抽屉：SlidingDrawer 总是占满父视图给的大小，这里只取把手加内容的高度
 * （内容按剩余的高度包裹测量），所以可以 wrap_content 地贴在地图底部。
 * 把手（android:handle）里可以放按钮：setTouchableIds 指定的视图自己接收触摸，不拖动抽屉；
 * setHandleId 指定的视图才是拖动、点按开合抽屉的地方，把手的其余部分不响应触摸。
 * 不支持 android:topOffset / android:bottomOffset。
 */
public class WrapSlidingDrawer extends SlidingDrawer {
	/**
	 * 一次触摸（从按下到抬起）交给谁：抽屉自己拖动、照常分发给子视图，或者谁都不响应
	 */
	private static final int GESTURE_DRAWER = 0;
	private static final int GESTURE_PASS = 1;
	private static final int GESTURE_NONE = 2;

	/**
	 * Empty by default, so no area is passed through until ids are set.
	 */
	private int[] mTouchableIds = new int[0];
	private int mHandleId = View.NO_ID;
	private int mGesture = GESTURE_DRAWER;
	private final Rect mRect = new Rect();

	public WrapSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 把手里自己接收触摸的视图（如按钮）
	 */
	public void setTouchableIds(int[] touchableIds) {
		this.mTouchableIds = touchableIds;
	}

	/**
	 * 把手里用来拖动、点按开合抽屉的视图
	 */
	public void setHandleId(int handleId) {
		this.mHandleId = handleId;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View handle = getHandle();
		View content = getContent();
		// The handle gets the parent's specs unchanged.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		int contentSpec = heightMeasureSpec;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// The content gets whatever height is left as a limit. For example, at most 800 minus
			// a handle of 100 leaves content at most 700.
			int room = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - handle.getMeasuredHeight());
			contentSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
		}
		// 收起时内容是 GONE，照样测量：拉开时内容要在抽屉里有位置
		measureChild(content, widthMeasureSpec, contentSpec);
		int width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
		// Wrapping height is the stacked sum, not the parent's full size.
		int height = handle.getMeasuredHeight() + content.getMeasuredHeight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Decided only on down; later events of the gesture reuse the choice.
			mGesture = gestureAt((int) event.getX(), (int) event.getY());
		}
		if (mGesture == GESTURE_PASS) {
			// Not intercepting lets the children receive the gesture as usual.
			return false;
		}
		if (mGesture == GESTURE_NONE) {
			// 拦下来由 onTouchEvent 吞掉，把手本身（SlidingDrawer 给它设了点击开合）也收不到
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swallowed gestures end here, so the drawer neither drags nor toggles.
		if (mGesture == GESTURE_NONE) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private int gestureAt(int x, int y) {
		for (int id : mTouchableIds) {
			// Touchable ids are checked first, so a button inside the handle wins over the handle
			// area.
			if (contains(findViewById(id), x, y)) {
				return GESTURE_PASS;
			}
		}
		// 把手以外（拉开时的内容、收起时把手上方的空白）照常分发
		if (!contains(getHandle(), x, y)) {
			// Anything outside the handle goes to the children.
			return GESTURE_PASS;
		}
		// Without a handle id the whole handle drags; with one, the rest of the handle is dead.
		if (mHandleId != View.NO_ID && !contains(findViewById(mHandleId), x, y)) {
			return GESTURE_NONE;
		}
		return GESTURE_DRAWER;
	}

	/**
	 * 点 (x, y)（本视图坐标）是否落在可见的子孙视图 view 上
	 */
	private boolean contains(View view, int x, int y) {
		if (view == null || !view.isShown()) {
			return false;
		}
		view.getDrawingRect(mRect);
		// The descendant's rectangle is converted from its own coordinates into this view's, which
		// is the space of the touch coordinates.
		offsetDescendantRectToMyCoords(view, mRect);
		return mRect.contains(x, y);
	}
}
