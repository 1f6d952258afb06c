/*
 * Lists address entries by name and marks the selected one with highlight text color and a visible
 * check image; setSelectedPosition stores the index and each bind compares its row position with
 * it.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.AddressData;

import java.util.List;

public class FilterRightAdapter extends BaseArrayListAdapter<AddressData> {
	/**
	 * Starts at -1 so no row is marked; changing it does not redraw the list by itself.
	 */
	private int selectedPosition = -1;
	private Context context;

	public FilterRightAdapter(Context context, List<AddressData> data) {
		this.context = context;
		this.data = data;

	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;

	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		AddressData addressData = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.filterright_item);

		TextView filterright_tv = mViewHolder.findViewById(R.id.filterright_tv);
		filterright_tv.setText(addressData.getName());

		ImageView filter_img = mViewHolder.findViewById(R.id.filter_img);

		// INVISIBLE rather than GONE in the else branch keeps the image's space, so text does not
		// shift as the selection moves; both branches reset recycled rows.
		if (selectedPosition == position) {
			filterright_tv.setTextColor(0xff6fb82c);
			filter_img.setVisibility(View.VISIBLE);
		} else {
			filterright_tv.setTextColor(0xff000000);
			filter_img.setVisibility(View.INVISIBLE);
		}
		return mViewHolder;

	}
}
