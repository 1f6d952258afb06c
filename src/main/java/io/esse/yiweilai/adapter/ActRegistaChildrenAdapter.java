/*
 * Shows a checkable list of children for sign-up, where the first entry excludes all the others.
 * Check state lives in isSign, parallel to data. Every click rewrites it and refreshes the list,
 * so rows rebuilt by getViewHolder show the stored state.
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

public class ActRegistaChildrenAdapter extends BaseArrayListAdapter<Children>{
	private Context context ;
	/**
	 * One flag per child, all false at construction; its size is fixed then, so get(position)
	 * fails if data later grows without rebuilding it.
	 */
	public List<Boolean> isSign;

	public ActRegistaChildrenAdapter(Context context,List<Children> list) {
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
			public void onClick(View view) {
				CheckBox  c_box = (CheckBox) view;
				// Example: checking entry 0 clears entries 1 to n-1, while checking entry 2 clears
				// entry 0 and leaves the others as they were.
				isSign.set(position, c_box.isChecked());
				// the first entry excludes all others, any other entry clears the first
				if(position==0){
					uncheckAllButFirst();
				}else{
					isSign.set(0, false);
					notifyDataSetChanged();
				}
			}
		});
		return mViewHolder;
	}
	public void uncheckAllButFirst(){
		for (int i = 1; i < isSign.size(); i++) {
			isSign.set(i, false);
		}
		notifyDataSetChanged();
	}
}
