/*
 * Lists cities and highlights one selected row with a white background and a different text
 * colour. The selection is held as a row index that is set from outside.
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

/**
 * 城市
 */
public class CityAdapter extends BaseArrayListAdapter<AddressData> {
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;
	private Context context;

	public CityAdapter(Context context, List<AddressData> list) {
		this.context = context;
		this.data = list;
	}

	/**
	 * Only stores the index; rows change colour when they are next bound.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		final AddressData addressData = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.city_item);
		TextView city_tv = (TextView) mViewHolder.findViewById(R.id.city_tv);
		city_tv.setText(addressData.getName());

		LinearLayout city_layout = (LinearLayout) mViewHolder.findViewById(R.id.city_layout);
		// Both branches set both colours, so a recycled cell never keeps an old highlight.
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
