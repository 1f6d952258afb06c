/*
 * Lists address entries by name and highlights the one selected row with an opaque white
 * background and highlight text color, leaving the others on a light background with black text.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.AddressData;

import java.util.List;

public class CountyAdapter extends BaseArrayListAdapter<AddressData> {
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private Context context;

	public CountyAdapter(Context context, List<AddressData> data) {
		this.context = context;
		this.data = data;

	}

	/**
	 * Only stores the index; the list changes on screen only after the caller triggers a redraw,
	 * e.g. notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;

	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		AddressData addressData = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.city_item);

		TextView city_tv = mViewHolder.findViewById(R.id.city_tv);
		city_tv.setText(addressData.getName());

		LinearLayout city_layout = mViewHolder.findViewById(R.id.city_layout);
		// Both branches set both colors because a recycled row may still carry the highlight from
		// its previous position.
		if (selectedPosition == position) {
			city_layout.setBackgroundColor(0xffffffff);
			city_tv.setTextColor(0xff6fb82c);
		} else {
			city_tv.setTextColor(0xff000000);
			city_layout.setBackgroundColor(0xfff7f9fa);
		}
		return mViewHolder;

	}
}
