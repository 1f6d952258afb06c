/*
 * Lays children out in wrapping rows, with a fixed spacing between items and between lines.
 * Children come either from direct addView calls or from an adapter, and in the adapter case every
 * data change rebuilds them all and rewires their click handlers. onMeasure and onLayout walk the
 * visible children with the same line-break test: measuring sums the line heights, and layout
 * places each child along the current line. Each clickable child updates its selected state
 * according to the checked mode and then reports its adapter position to the listener.
 */
package io.esse.yiweilai.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 流式布局：子视图从左到右排列，一行放不下时换行。
 * 子视图可以直接 addView，也可以由 setAdapter 的适配器（如 TagAdapter）生成；
 * 适配器数据变化时重建子视图，点击某项回调 OnTagClickListener，position 为适配器中的位置。
 */
public class FlowLayout extends ViewGroup {
	/**
	 * 只回调点击，不保留选中状态（默认）
	 */
	public static final int FLOW_TAG_CHECKED_NONE = 0;
	/**
	 * 单选：点击的标签置为选中，其余取消
	 */
	public static final int FLOW_TAG_CHECKED_SINGLE = 1;
	/**
	 * 多选：点击切换该标签的选中状态
	 */
	public static final int FLOW_TAG_CHECKED_MULTI = 2;

	/**
	 * 标签之间的横向、纵向间距（dp）
	 */
	private static final int SPACING_DP = 8;

	private ListAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private OnTagClickListener mOnTagClickListener;
	/**
	 * Read only when a tag is clicked, so changing the mode affects later clicks without a
	 * rebuild.
	 */
	private int mTagCheckedMode = FLOW_TAG_CHECKED_NONE;
	private int mSpacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Truncated to whole pixels. For example, density 2.0 gives 16 px and density 1.5 gives 12
		// px.
		mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/**
	 * @param mode FLOW_TAG_CHECKED_NONE / FLOW_TAG_CHECKED_SINGLE / FLOW_TAG_CHECKED_MULTI
	 */
	public void setTagCheckedMode(int mode) {
		mTagCheckedMode = mode;
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// The observer is detached from the old adapter so its data changes no longer rebuild this
		// layout.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					reloadData();
				}

				@Override
				public void onInvalidated() {
					reloadData();
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Runs even for a null adapter, so the views from an earlier adapter are cleared.
		reloadData();
	}

	/**
	 * 按适配器当前的数据重建全部子视图
	 */
	private void reloadData() {
		// Removing all views also drops views added by hand with addView, so mixing the two ways
		// of adding children loses the hand-added ones.
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// Passing this as parent lets an adapter inflating with its parent get
			// MarginLayoutParams from generateLayoutParams(AttributeSet), keeping margins from
			// XML.
			final View view = mAdapter.getView(i, null, this);
			addView(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single mode walks every child, so each view ends up selected only if it is
					// the clicked one.
					if (mTagCheckedMode == FLOW_TAG_CHECKED_SINGLE) {
						for (int j = 0; j < getChildCount(); j++) {
							getChildAt(j).setSelected(getChildAt(j) == v);
						}
					} else if (mTagCheckedMode == FLOW_TAG_CHECKED_MULTI) {
						v.setSelected(!v.isSelected());
					}
					// Called after the selection change, so the listener sees the new selected
					// state of v.
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onItemClick(FlowLayout.this, v, position);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// 可用宽度；宽度不受限时不换行
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		// lineWidth includes margins and the spacing between items but not the padding; usedWidth
		// is the widest line seen so far.
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space and cause no line break; onLayout skips them the same
			// way.
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Measured against the parent's full specs with no used space, so a child is never
			// told about the room left on the current line.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Breaks only when the line already holds something, so a child wider than
			// maxLineWidth sits alone on its own line. For example, with width 300 and spacing 16,
			// children of 120, 120 and 80 give lines of 256 and 80.
			if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxLineWidth) {
				// 换行
				usedHeight += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			// Spacing is added only between items, never before the first item of a line.
			lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// The last line's height is added here, because the loop only adds a line's height when it
		// breaks to the next.
		usedHeight += lineHeight;

		// resolveSize caps the content size at an AT_MOST limit and uses the size given under
		// EXACTLY.
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the actual laid-out width. This test must stay identical to onMeasure's, or the
		// lines here would differ from the height measured there.
		int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxLineWidth) {
				top += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			// The child is placed after the left margin, but its full width including margins is
			// what moves lineWidth on.
			int childLeft = left + lineWidth + (lineWidth > 0 ? mSpacing : 0) + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for plain LayoutParams makes the parent convert them through
		// generateLayoutParams, so the MarginLayoutParams casts in onMeasure and onLayout always
		// succeed.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Existing margins are copied when present; otherwise only the width and height carry over
		// and the margins start at zero.
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}
}
