/*
 * Lists category names and marks the row at selectedPosition with green text and a visible image
 * beside it. Other rows get black text with the image hidden.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Type;

import java.util.List;

public class TypeRightAdapter extends BaseArrayListAdapter<Type> {
	private Context context;
	/**
	 * -1 matches no row, so nothing is marked until a position is set.
	 */
	private int selectedPosition = -1;

	/**
	 * Stores the index only; rows show it after the list is redrawn.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public TypeRightAdapter(Context context, List<Type> right) {
		this.context = context;
		this.data = right;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, final int position) {
		final Type type = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.filterright_item);
		TextView filterright_tv = (TextView) mViewHolder.findViewById(R.id.filterright_tv);
		filterright_tv.setText(type.getName());
		ImageView filter_img = (ImageView) mViewHolder.findViewById(R.id.filter_img);
		if (selectedPosition == position) {
			filterright_tv.setTextColor(Color.rgb(111, 184, 44));
			filter_img.setVisibility(View.VISIBLE);
		} else {
			filterright_tv.setTextColor(Color.BLACK);
			// INVISIBLE rather than GONE keeps the image's space, so the text stays aligned
			// between marked and unmarked rows.
			filter_img.setVisibility(View.INVISIBLE);
		}
		return mViewHolder;
	}

}
