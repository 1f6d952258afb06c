/*
 * Builds the tag chips a FlowLayout lays out, from a list that only grows. onlyAddAll appends
 * items and calls notifyDataSetChanged. getView reuses a recycled TextView or makes one with
 * createTagView, then sets its text from the item. The colour change on selection comes from the
 * ColorStateList, so the layout only needs to toggle the view's selected state.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.esse.yiweilai.entity.TagEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowLayout 的标签适配器：每项一个圆角标签，TagEntity 显示 getName()，其它类型显示 toString()
 */
public class TagAdapter<T> extends BaseAdapter {
	private static final int TEXT_COLOR = 0xFF333333;
	private static final int ACCENT_COLOR = 0xFFFF8A3D;

	private Context mContext;
	private List<T> mDataList = new ArrayList<T>();

	public TagAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 追加标签并通知 FlowLayout 重建
	 */
	public void onlyAddAll(List<T> datas) {
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// instanceof is also false for null, so a missing or non-TextView convertView gets a fresh
		// chip.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = createTagView();
		}
		T item = mDataList.get(position);
		if (item instanceof TagEntity) {
			textView.setText(((TagEntity) item).getName());
		} else {
			// String.valueOf turns a null item into the text "null" instead of throwing.
			textView.setText(String.valueOf(item));
		}
		return textView;
	}

	/**
	 * 白底、橙色细边框的圆角标签；被选中时（FlowLayout 单选/多选模式）文字变橙色
	 */
	private TextView createTagView() {
		float density = mContext.getResources().getDisplayMetrics().density;
		TextView textView = new TextView(mContext);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { ACCENT_COLOR, TEXT_COLOR }));
		textView.setSingleLine(true);
		textView.setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		background.setCornerRadius(14 * density);
		// The stroke is at least 1 px: at density 0.75, (int) density truncates to 0, and Math.max
		// raises it to 1.
		background.setStroke(Math.max(1, (int) density), ACCENT_COLOR);
		textView.setBackgroundDrawable(background);
		return textView;
	}
}
