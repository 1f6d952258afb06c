/*
 * Lists the steps of one map route as a timeline. Each row shows a marker image picked by its
 * position and the instruction text of a walking, driving or transit step from the Baidu route
 * search.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import io.esse.yiweilai.R;

import java.util.List;

public class ActMapLIneAdapter extends BaseArrayListAdapter<Object>{
	private Context mContext;

	public ActMapLIneAdapter(Context context,List<Object> list) {
		this.mContext = context;
		data = list;
	}

	@Override
	public ViewHolder getViewHolder(View view, ViewGroup parent, final int position) {
		// Items are held as Object so one adapter serves all three route types, and the instanceof
		// chain below picks the matching getInstructions; text is set only for those three types.
		final Object step = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, view, parent, R.layout.line_item);
		ImageView line_item_img = (ImageView)mViewHolder.findViewById(R.id.line_item_img);
		TextView line_item_tv = (TextView)mViewHolder.findViewById(R.id.line_item_tv);
		// The first row gets the start marker and the last row the end marker. With a single step,
		// position 0 is also the last, and the first branch wins.
		if(position == 0){
			line_item_img.setImageResource(R.drawable.act_his_img1);
		}else if(position == data.size()-1){
			line_item_img.setImageResource(R.drawable.act_his_img4);
		}else{
			line_item_img.setImageResource(R.drawable.act_detial_timel);
		}
		if (step instanceof WalkingRouteLine.WalkingStep) {
			line_item_tv.setText(((WalkingRouteLine.WalkingStep) step).getInstructions());
		} else if (step instanceof DrivingRouteLine.DrivingStep) {
			line_item_tv.setText(((DrivingRouteLine.DrivingStep) step).getInstructions());
		} else if (step instanceof TransitRouteLine.TransitStep) {
			line_item_tv.setText(((TransitRouteLine.TransitStep) step).getInstructions());
		} 
		return mViewHolder;
	}
}
