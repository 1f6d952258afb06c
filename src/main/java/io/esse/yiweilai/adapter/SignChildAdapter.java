/*
 * Lists signed-up children, one row each with the child's name and a labelled sign-up time.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.SignUpChild;

import java.util.List;

public class SignChildAdapter extends BaseArrayListAdapter<SignUpChild>{

	private Context mContext;
	public SignChildAdapter(Context context,
			List<SignUpChild> signlist) {
		this.mContext=context;
		this.data = signlist;
	}
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {
		final SignUpChild signUpChild = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,R.layout.signup_child_item);
		final TextView act_comm_time=(TextView) mViewHolder.findViewById(R.id.act_comm_time);
		TextView act_comm_name=(TextView) mViewHolder.findViewById(R.id.act_comm_name);
		act_comm_name.setText(signUpChild.getChildName());

		// Only the first 10 characters of the time are shown, so a 19-character value keeps its
		// first 10. Shorter strings appear whole, and a null time throws here.
		if(signUpChild.getSigned_time().length()>=10){
			act_comm_time.setText("报名时间: " + signUpChild.getSigned_time().substring(0,10));
		}else{
			act_comm_time.setText("报名时间: " + signUpChild.getSigned_time());
		}
		return mViewHolder;
	}
}
