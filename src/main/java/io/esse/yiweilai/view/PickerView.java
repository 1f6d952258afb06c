/*
 * Draws every string of a list at its row's distance from the middle, shrinking and fading it with
 * distance, and turns vertical drags into a running pixel offset. onTouchEvent adds each move to
 * mMoveLen and shifts mCurrentSelected whenever the offset passes half a row. On release it
 * reports the chosen item, then a ValueAnimator eases the offset back to zero. onDraw repaints
 * from just those two fields.
 */
package io.esse.yiweilai.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动选择的文字选择器：选中项居中显示，离中间越远字越小越淡；松手后停在最近的一项并回调 onSelect
 */
public class PickerView extends View {
	/**
	 * 一屏显示的行数
	 */
	private static final int SHOW_COUNT = 5;
	private static final int TEXT_COLOR = 0x333333;
	private static final int MAX_ALPHA = 255;
	private static final int MIN_ALPHA = 100;

	private List<String> mDataList = new ArrayList<String>();
	/**
	 * Index in mDataList of the centred item; the move loops keep it within 0 to size-1.
	 */
	private int mCurrentSelected;
	private Paint mPaint;
	/**
	 * 手指拖动的距离（像素），向下为正
	 */
	private float mMoveLen = 0;
	/**
	 * Y of the previous event, not only of the down event, so each move adds just its own delta to
	 * mMoveLen.
	 */
	private float mLastDownY;
	private ValueAnimator mAnimator;
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(TEXT_COLOR);
	}

	public interface onSelectListener {
		void onSelect(String text);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * 设置选项，初始选中第二项（只有一项时为第一项）
	 */
	public void setData(List<String> datas) {
		// The caller's list object is kept, not copied, so removeData later clears that same list.
		mDataList = datas;
		mCurrentSelected = datas.size() > 1 ? 1 : 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 清空选项
	 */
	public void removeData() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mDataList.clear();
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * Zero before the first layout, which onDraw checks for; a 500 px tall view gives 100 px rows.
	 */
	private float getItemHeight() {
		return getHeight() / (float) SHOW_COUNT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		if (itemHeight <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			// Offset of item i's centre from the view's centre. For example, with mCurrentSelected
			// 2, i 3, rows of 100 and mMoveLen -30, d is 70.
			float d = (i - mCurrentSelected) * itemHeight + mMoveLen;
			// Skips items lying more than one row beyond the visible half of the view.
			if (Math.abs(d) > centerY + itemHeight) {
				continue;
			}
			// 离中间越远，比例越小
			float scale = 1 - (d / (2.5f * itemHeight)) * (d / (2.5f * itemHeight));
			// The scale is 1 at the centre and 0 at 2.5 rows away. With d 100 and rows of 100 it
			// is 1 - 0.16 = 0.84, so the text is 0.652 of a row high and alpha is about 234.
			if (scale < 0) {
				scale = 0;
			}
			mPaint.setTextSize(itemHeight * (0.4f + 0.3f * scale));
			mPaint.setAlpha((int) (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on centreY +
			// d.
			float baseline = centerY + d - (fm.ascent + fm.descent) / 2;
			canvas.drawText(mDataList.get(i), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data, touches are consumed but ignored, so get(mCurrentSelected) is never called
		// on an empty list.
		if (mDataList.isEmpty()) {
			return true;
		}
		float itemHeight = getItemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// Keeps ancestors such as a ScrollView from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means a downward drag, which pulls earlier items toward the middle.
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 拖过半行就换到相邻的一项
			while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
				// With rows of 100, an mMoveLen of 130 moves the selection back one and leaves 30.
				mCurrentSelected--;
				mMoveLen -= itemHeight;
			}
			// This is the mirror case: an offset of -130 selects the next item and leaves -30.
			while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += itemHeight;
			}
			// 第一项和最后一项之外不能再拖
			mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 选中项已定，回调后再回弹到正中
			if (mSelectListener != null) {
				// The selection is already final here; the following animation only re-centres it.
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			// Kept in a field so the next ACTION_DOWN or removeData can cancel it mid-way.
			mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
			mAnimator.setDuration(150);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mMoveLen = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
			break;
		}
		return true;
	}
}
