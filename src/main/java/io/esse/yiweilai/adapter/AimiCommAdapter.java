/*
 * Inflates aimi_comm_item for each row with nothing bound to it; the Integer values in the list
 * are never read, so every row looks the same.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.esse.yiweilai.R;

import java.util.List;

public class AimiCommAdapter extends BaseArrayListAdapter<Integer> {
	private Context mContext;

	public AimiCommAdapter(Context context, List<Integer> list) {
		this.mContext = context;
		this.data = list;
	}

	@Override
	public ViewHolder getViewHolder(View view, ViewGroup parent, final int position) {
		return ViewHolder.get(mContext, view, parent,
				R.layout.aimi_comm_item);
	}

}
