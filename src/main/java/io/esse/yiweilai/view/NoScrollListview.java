/*
 * Replaces the parent's height limit with a very large AT_MOST bound before ListView measures, so
 * the list reports the combined height of all its rows and never has to scroll on its own.
 */
package io.esse.yiweilai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表：按全部行的高度测量（高度给一个极大的 AT_MOST），所以每一行都显示出来，
 * 列表自己不滚动，由外层 ScrollView 滚动
 */
public class NoScrollListview extends ListView {

	public NoScrollListview(Context context) {
		super(context);
	}

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限（MeasureSpec 的数值只有 30 位，所以右移两位）
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the width spec from the parent is used unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
