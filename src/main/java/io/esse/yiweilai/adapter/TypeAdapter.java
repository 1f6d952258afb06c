/*
 * Lists category names as rows and highlights the row at selectedPosition with a white background
 * and green text. Every other row shows black text on light grey.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Type;

import java.util.List;

public class TypeAdapter extends BaseArrayListAdapter<Type> {
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	/**
	 * Only stores the index; rows change the next time they are bound, so the list has to be
	 * redrawn afterwards.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public TypeAdapter(Context context, List<Type> type) {
		this.context = context;
		this.data = type;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, final int position) {
		final Type type = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent, R.layout.city_item);
		TextView city_tv = (TextView) mViewHolder.findViewById(R.id.city_tv);
		city_tv.setText(type.getName());
		LinearLayout city_layout = (LinearLayout) mViewHolder.findViewById(R.id.city_layout);
		// Each branch sets both the text and background colours, because a reused row may still
		// carry the other style.
		if (selectedPosition == position) {
			city_layout.setBackgroundColor(Color.WHITE);
			city_tv.setTextColor(Color.rgb(111, 184, 44));
		} else {
			city_tv.setTextColor(Color.BLACK);
			city_layout.setBackgroundColor(Color.rgb(247, 249, 250));
		}
		return mViewHolder;
	}
}
