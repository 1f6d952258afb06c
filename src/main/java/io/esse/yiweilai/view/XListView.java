/*
 * Extends ListView with a header row whose height follows a downward pull and a footer row
 * lengthened by bottom padding on an upward pull. onTouchEvent tracks raw Y per event. At the
 * list's top or bottom it takes over the gesture through beginPull, cancelling the ListView's own
 * handling, and resizes the header or footer. On release it either starts a refresh or load
 * through the listener or animates back. mPullRefreshing and mPullLoading block repeat triggers
 * until the page calls stopRefresh or stopLoadMore. Header height and footer padding are always
 * changed through their setters or animators, which keep the fields and the views matching.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 头部和底部是不可选中、数据为 null 的 header / footer，getAdapter().getItem() 在它们上面返回 null。
 * 下拉刷新默认开启，加载更多默认关闭（setPullLoadEnable(true) 后显示底部）。
 * 刷新、加载开始后由页面调用 stopRefresh / stopLoadMore 结束。
 */
public class XListView extends ListView {
	private static final int HINT_COLOR = 0xFF999999;
	/**
	 * 拖动距离与头部（底部）伸长距离之比
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * 头部内容的高度（dp），下拉超过它松手即刷新
	 */
	private static final int HEADER_HEIGHT_DP = 60;
	/**
	 * 底部内容的高度（dp）
	 */
	private static final int FOOTER_HEIGHT_DP = 50;
	/**
	 * 上拉超过这个距离（dp）松手即加载更多
	 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	private static final int SCROLL_DURATION = 300;

	private static final String HEADER_HINT_NORMAL = "下拉刷新";
	private static final String HEADER_HINT_READY = "松开刷新数据";
	private static final String HEADER_HINT_LOADING = "正在加载...";
	private static final String FOOTER_HINT_NORMAL = "查看更多";
	private static final String FOOTER_HINT_READY = "松开载入更多";
	private static final String FOOTER_HINT_LOADING = "正在加载...";

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;

	/**
	 * 头部：里层容器的高度随下拉变化，内容贴底
	 */
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	/**
	 * The current layout height of mHeaderContainer in pixels; 0 means the header is hidden.
	 */
	private int mHeaderVisibleHeight;
	private ValueAnimator mHeaderAnimator;

	/**
	 * 底部：上拉时用底部留白把它拉长
	 */
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Extra bottom padding on the footer in pixels; 0 when at rest.
	 */
	private int mFooterPull;
	private int mPullLoadMoreDelta;
	private ValueAnimator mFooterAnimator;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no gesture is being tracked yet.
	 */
	private float mLastY = -1;
	private float mDownY;
	private int mTouchSlop;
	/**
	 * 本次手势是否由头部或底部接管（接管后 ListView 本身收到的是 CANCEL，不会再触发点击）
	 */
	private boolean mPulling = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// 头部
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mHeaderHint = createHint(context, HEADER_HINT_NORMAL);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContainer = new LinearLayout(context);
		// Fixed-height content aligned to the bottom, so as the container grows the lower part of
		// the text shows first.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		// ListView 按 UNSPECIFIED 量高度为 0 的列表项，所以可见高度放在里层容器上
		mHeaderView = new LinearLayout(context);
		// Starts at height 0, so the header takes no space until pulled.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// Null data and not selectable, so the header row gives no item and cannot be chosen.
		addHeaderView(mHeaderView, null, false);

		// 底部
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mFooterHint = createHint(context, FOOTER_HINT_NORMAL);
		mFooterContent.addView(mFooterHint);
		// The content stays hidden until loading is enabled, leaving an empty footer row.
		mFooterContent.setVisibility(View.GONE);
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (FOOTER_HEIGHT_DP * density)));
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);
	}

	private TextView createHint(Context context, String text) {
		TextView hint = new TextView(context);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hint.setTextColor(HINT_COLOR);
		hint.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
		hint.setText(text);
		return hint;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 开关下拉刷新；关闭时头部不显示
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// When disabled, the pull branch is never entered, so the header stays at 0.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 开关加载更多；打开时底部显示“查看更多”，点击或上拉加载，关闭时底部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(FOOTER_HINT_NORMAL);
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			// Tapping the footer goes through the same guard as an upward pull.
			mFooterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// Setting a click listener made the footer clickable; removing the listener alone
			// would leave it clickable.
			mFooterView.setClickable(false);
		}
	}

	/**
	 * 结束刷新，头部收起；没有在刷新时什么也不做
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(HEADER_HINT_NORMAL);
			animateHeaderTo(0);
		}
	}

	/**
	 * 结束加载更多，底部恢复“查看更多”；没有在加载时什么也不做
	 */
	public void stopLoadMore() {
		// There is no animation here; the footer padding already returned to 0 on release.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(FOOTER_HINT_NORMAL);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(HEADER_HINT_LOADING);
		// Reached only from the release branch, which first checks that the listener is set.
		mListViewListener.onRefresh();
	}

	private void startLoadMore() {
		// Repeated taps or pulls while loading are ignored.
		if (!mEnablePullLoad || mPullLoading || mListViewListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(FOOTER_HINT_LOADING);
		mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down event taken by a child never reaches here, so tracking starts from the first
		// event the list does get.
		if (mLastY == -1) {
			// 按下被子视图接走时，从 ListView 收到的第一个事件算起
			mLastY = ev.getRawY();
			mDownY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The per-event delta in screen coordinates; positive means a downward move.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mPulling && Math.abs(ev.getRawY() - mDownY) <= mTouchSlop) {
				// 手指抖动不算拖动，留给 ListView 处理点击
				break;
			}
			// The header row is position 0. The pull starts only on a downward move, or continues
			// if the header is already open.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：拉长头部
				beginPull(ev);
				// 18 px of downward drag adds 10 px of header; an upward drag shrinks it back down
				// to 0.
				setHeaderVisibleHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RATIO));
				mHeaderHint.setText(mHeaderVisibleHeight > mHeaderHeight ? HEADER_HINT_READY : HEADER_HINT_NORMAL);
				return true;
			}
			// The last position is the footer row, so this applies only when the list is scrolled
			// fully to the end.
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部上拉：拉长底部
				beginPull(ev);
				// The delta is negated, so an upward move of 36 px adds 20 px of padding.
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RATIO));
				mFooterHint.setText(mFooterPull > mPullLoadMoreDelta ? FOOTER_HINT_READY : FOOTER_HINT_NORMAL);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Only a lift counts as a release; a cancel always collapses.
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			// While refreshing, the header stays parked at full height.
			if (mHeaderVisibleHeight > 0 && !mPullRefreshing) {
				if (release && mHeaderVisibleHeight > mHeaderHeight && mListViewListener != null) {
					startRefresh();
					animateHeaderTo(mHeaderHeight);
				} else {
					mHeaderHint.setText(HEADER_HINT_NORMAL);
					animateHeaderTo(0);
				}
			}
			if (mFooterPull > 0) {
				// Loading starts only past 50 dp of pull; in every case the footer springs back
				// below.
				if (release && mFooterPull > mPullLoadMoreDelta) {
					startLoadMore();
				}
				// If no load started, the ready hint is reset.
				if (!mPullLoading) {
					mFooterHint.setText(FOOTER_HINT_NORMAL);
				}
				animateFooterTo(0);
			}
			if (mPulling) {
				mPulling = false;
				// The list was already cancelled in beginPull, so the lift is consumed.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 头部或底部开始接管手势时，让 ListView 取消本次按下，避免松手时当成点击
	 */
	private void beginPull(MotionEvent ev) {
		if (!mPulling) {
			mPulling = true;
			// A copied event with its action changed to CANCEL ends ListView's press and scroll
			// tracking; the copy is then recycled.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Stops any spring-back, so the drag continues from the current size.
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		if (mFooterAnimator != null) {
			mFooterAnimator.cancel();
		}
	}

	private void setHeaderVisibleHeight(int height) {
		mHeaderVisibleHeight = Math.max(height, 0);
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = mHeaderVisibleHeight;
		// Reassigning the layout params triggers a new layout at the new height.
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setFooterPull(int pull) {
		// The old padding is needed because getHeight still reports the last laid-out height.
		int old = mFooterPull;
		mFooterPull = Math.max(pull, 0);
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		// 底部拉长后仍贴着列表底边显示
		int footerHeight = mFooterView.getHeight() + mFooterPull - old;
		// Keeps the last row pinned to the bottom edge. For example, a footer of 150 px with
		// padding growing from 50 to 60 is placed 160 px above the list's bottom.
		setSelectionFromTop(getCount() - 1, getHeight() - getListPaddingBottom() - footerHeight);
	}

	private void animateHeaderTo(int height) {
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		mHeaderAnimator = ValueAnimator.ofInt(mHeaderVisibleHeight, height);
		mHeaderAnimator.setDuration(SCROLL_DURATION);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	private void animateFooterTo(int pull) {
		if (mFooterAnimator != null) {
			mFooterAnimator.cancel();
		}
		mFooterAnimator = ValueAnimator.ofInt(mFooterPull, pull);
		mFooterAnimator.setDuration(SCROLL_DURATION);
		mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Only the padding animates back; the list is not repositioned.
				mFooterPull = (Integer) animation.getAnimatedValue();
				mFooterView.setPadding(0, 0, 0, mFooterPull);
			}
		});
		mFooterAnimator.start();
	}
}
