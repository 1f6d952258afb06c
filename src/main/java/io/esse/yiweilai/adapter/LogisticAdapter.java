/*
 * Inflates the same logistic_item layout for every row; neither the position nor the Integer
 * values in data are ever read here.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.esse.yiweilai.R;

import java.util.List;

public class LogisticAdapter extends BaseArrayListAdapter<Integer> {
	private Context mContext;

	public LogisticAdapter(Context mContext, List<Integer> data) {
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		return ViewHolder.get(mContext, convertView, parent,
				R.layout.logistic_item);
	}
}
