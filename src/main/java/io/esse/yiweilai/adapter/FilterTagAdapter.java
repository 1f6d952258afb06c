/*
 * Shows a checkbox row per tag type and keeps each row's checked state in the public isChoose
 * list, indexed like data. A tap writes the checkbox state into that list and redraws the list, so
 * recycled rows show the stored state rather than whatever their view last held.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Type;

import java.util.ArrayList;
import java.util.List;

public class FilterTagAdapter extends BaseArrayListAdapter<Type> {
	private Context mContext;
	/**
	 * Filled with false once in the constructor, one entry per type then in data.
	 */
	public List<Boolean> isChoose;

	public FilterTagAdapter(Context mContext, List<Type> data) {
		this.mContext = mContext;
		this.data = data;
		isChoose = new ArrayList<Boolean>();
		for (int i = 0; i < this.data.size(); i++) {
			isChoose.add(false);
		}
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {
		final Type type = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.filterpop_item);
		TextView filter_item_tv = mViewHolder.findViewById(R.id.filter_item_tv);
		filter_item_tv.setText(type.getName());

		CheckBox filter_item_check = mViewHolder
				.findViewById(R.id.filter_item_check);
		filter_item_check.setChecked(isChoose.get(position));

		// Set anew on every bind so the listener captures this row's position, not the one the
		// recycled view had before.
		filter_item_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CheckBox ch = (CheckBox) arg0;
				// The CheckBox has already toggled when onClick runs, so isChecked gives the new
				// state.
				isChoose.set(position, ch.isChecked());
				notifyDataSetChanged();
			}
		});

		return mViewHolder;
	}
}
