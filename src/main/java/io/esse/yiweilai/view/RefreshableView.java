/*
 * Wraps one scrollable child under a header that is pulled into view by scrolling the container
 * itself. onInterceptTouchEvent takes over a gesture only for a downward drag while the content is
 * at its top. onTouchEvent then turns finger movement into mPull through setPull, which scrolls by
 * -mPull. On release the header either parks at its full height while onRefresh runs, until
 * finishRefresh collapses it, or springs back to 0. Every change of mPull, whether dragged or
 * animated, goes through setPull, so mPull and the scroll position stay in step.
 */
package io.esse.yiweilai.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的容器（首页用）：布局里写的第一个子视图是可滚动的内容（如 ScrollView）。
 * 内容滚到顶部时向下拖，头部从上方露出；拖过头部高度松手即调用 RefreshListener.onRefresh，
 * 头部停在“正在刷新...”，直到页面调用 finishRefresh 收起。
 * 头部是代码加的第 0 个子视图，顶边距为负的自身高度，平时藏在容器上方，靠 scrollTo 露出。
 */
public class RefreshableView extends LinearLayout {
	private static final int HINT_COLOR = 0xFF999999;
	/**
	 * 拖动距离与头部露出距离之比
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * 头部的高度（dp），露出超过它松手即刷新
	 */
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int SCROLL_DURATION = 300;

	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_READY = "松开刷新数据";
	private static final String HINT_REFRESHING = "正在刷新...";

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener mRefreshListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * Header height in pixels; this is both its layout height and the release threshold.
	 */
	private int mHeaderHeight;
	/**
	 * 头部露出的高度，等于 -getScrollY()
	 */
	private int mPull;
	private ValueAnimator mAnimator;

	private boolean mRefreshing = false;
	/**
	 * 本次手势是否已由容器接管（接管后内容收到 CANCEL）
	 */
	private boolean mPulling = false;
	/**
	 * The down point, plus the Y of the last handled move for incremental pulling.
	 */
	private float mDownX, mDownY, mLastY;
	private int mTouchSlop;

	public RefreshableView(Context context) {
		super(context);
		initView(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setBackgroundColor(0xFFF2F2F2);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderHint.setTextColor(HINT_COLOR);
		mHeaderHint.setPadding((int) (8 * density), 0, 0, 0);
		mHeaderHint.setText(HINT_NORMAL);
		mHeaderView.addView(mHeaderHint);
		// 负的顶边距让头部不占高度，内容仍占满整个容器
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		// Added at index 0 during construction, so children inflated from layout follow it, and
		// the content is child 1 for isContentAtTop.
		addView(mHeaderView, 0, params);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 结束刷新，头部收起；没有在刷新时什么也不做（页面每收到一条数据都会调用）
	 */
	public void finishRefresh() {
		// Does nothing unless a refresh started, so repeated calls are harmless.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(HINT_NORMAL);
			animatePullTo(0);
		}
	}

	/**
	 * 内容是否已滚到顶部（没有内容时也算）
	 */
	private boolean isContentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		// canScrollVertically(-1) is false once the content cannot scroll further up.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = mDownY;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// 刷新中不接管，内容照常滚动；只有竖直向下、内容在顶部的拖动才算下拉
			if (!mRefreshing && dy > mTouchSlop && dy > Math.abs(dx) && isContentAtTop()) {
				// mLastY restarts here, so the slop distance already moved does not make the
				// header jump.
				mPulling = true;
				mLastY = ev.getY();
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				// From now on events come to onTouchEvent, and the content receives CANCEL.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 内容没有接走按下时才会到这里，接着收后面的事件
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = mDownY;
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				float dy = ev.getY() - mDownY;
				// This is the same start test as in onInterceptTouchEvent, minus the horizontal
				// check, for gestures the content did not take at down.
				if (mRefreshing || dy <= mTouchSlop || !isContentAtTop()) {
					return true;
				}
				mPulling = true;
				mLastY = ev.getY();
			}
			// The finger moves 1.8 times as far as the header, e.g. 36 px of drag reveals 20 px.
			// Upward moves shrink the pull, down to 0.
			setPull(mPull + (int) ((ev.getY() - mLastY) / OFFSET_RATIO));
			mLastY = ev.getY();
			mHeaderHint.setText(mPull > mHeaderHeight ? HINT_READY : HINT_NORMAL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only a lift (not a cancel) past the full header height with a listener set
				// starts a refresh; everything else collapses.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPull > mHeaderHeight && mRefreshListener != null) {
					mRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(HINT_REFRESHING);
					// The header parks at exactly its full height, and the listener is called
					// after the state is set to refreshing.
					animatePullTo(mHeaderHeight);
					mRefreshListener.onRefresh(this);
				} else {
					mHeaderHint.setText(HINT_NORMAL);
					animatePullTo(0);
				}
			}
			return true;
		}
		// All events are consumed so the rest of the gesture keeps arriving here.
		return true;
	}

	private void setPull(int pull) {
		mPull = Math.max(pull, 0);
		// A negative scroll moves the content down and reveals the header sitting above the top
		// edge.
		scrollTo(0, -mPull);
	}

	private void animatePullTo(int pull) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Any running animation is cancelled first, so only one animator drives mPull at a time.
		mAnimator = ValueAnimator.ofInt(mPull, pull);
		mAnimator.setDuration(SCROLL_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPull((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}
}
