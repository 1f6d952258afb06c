/*
 * Lists address entries by name in city_item rows and marks the row at selectedPosition with a
 * white background and colored text, while the other rows get a different background and black
 * text. selectedPosition starts at -1, so no row is marked at first.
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

public class ProvinceAdapter extends BaseArrayListAdapter<AddressData> {

	private Context context;
	private int selectedPosition=-1;
	
	public ProvinceAdapter(Context context,List<AddressData> list) {
		this.context=context;
		this.data=list;
	}
	
	/**
	 * Takes an index into data. A value outside 0 to size-1 leaves every row unmarked.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,int position) {
		AddressData addressData = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,R.layout.city_item);
		TextView city_tv=mViewHolder.findViewById(R.id.city_tv);
		city_tv.setText(addressData.getName());
		LinearLayout city_layout=mViewHolder.findViewById(R.id.city_layout);
		// Both branches set the background and the text color, so recycled rows are reset either
		// way.
		if(selectedPosition==position){
			city_layout.setBackgroundColor(0xffffffff);
			city_tv.setTextColor(0xff6fb82c);
		}else{
			city_tv.setTextColor(0xff000000);
			city_layout.setBackgroundColor(0xfff7f9fa);
		}
		return mViewHolder;
	}

}
