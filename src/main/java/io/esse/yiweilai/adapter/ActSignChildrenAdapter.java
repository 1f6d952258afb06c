/*
 * Shows a list of children with a checkbox each, for picking any number of them. Check state is
 * kept in isSign, one flag per child, because row views are rebuilt by getViewHolder and take
 * their checked state from it.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Children;

import java.util.ArrayList;
import java.util.List;

public class ActSignChildrenAdapter extends BaseArrayListAdapter<Children>{
	private Context context ;
	public List<Boolean> isSign;

	public ActSignChildrenAdapter(Context context,List<Children> list) {
		this.context = context;
		data = list;
		isSign = new ArrayList<Boolean>();
		for (int i = 0; i <data.size(); i++) {
			isSign.add(false);
		}
	}

	@Override
	public ViewHolder getViewHolder(View view, ViewGroup parent, final int position) {
		final Children  c = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, view, parent, R.layout.actsign_children_item);
		TextView chilsren_name = (TextView)mViewHolder.findViewById(R.id.chilsren_name);
		chilsren_name.setText(c.getName());
		CheckBox c_box  = (CheckBox)mViewHolder.findViewById(R.id.signup_children);
		c_box.setChecked(isSign.get(position));
		c_box.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so isChecked is the new state; storing it
				// before notifyDataSetChanged keeps the redraw from undoing the click.
				CheckBox  c_box = (CheckBox) v;
				isSign.set(position, c_box.isChecked());
				notifyDataSetChanged();
			}
		});
		
		return mViewHolder;
	}
}
