/*
 * Lists test descriptions as rows that expand and collapse. Each row shows a picture chosen by
 * position, the name, and high, medium and low texts. The description section is shown only while
 * the item's isShow is true. Tapping the arrow flips isShow on the item itself and redraws, so the
 * open state stays with the item when rows are reused.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.TestDesc;

import java.util.List;

public class TestDescAdapter extends BaseArrayListAdapter<TestDesc> {
   private Context mContext;
	public TestDescAdapter(Context context,List<TestDesc> test) {
		this.mContext=context;
		this.data=test;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		final TestDesc testDesc = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext,convertView,parent,R.layout.testdesc_item);
		ImageView testdesc_img=(ImageView) mViewHolder.findViewById(R.id.testdesc_img);
		// Positions past the end of the image array fall back to its first entry: with 4 images,
		// position 5 uses image 0.
		if(position >= Constants.testdescImg.length){
			testdesc_img.setImageResource(Constants.testdescImg[0]);
		}else{
			testdesc_img.setImageResource(Constants.testdescImg[position]);
		}

		TextView testdesc_name=(TextView) mViewHolder.findViewById(R.id.testdesc_name);
		testdesc_name.setText(testDesc.getName());
		final ImageView testdesc_btn=(ImageView)mViewHolder.findViewById(R.id.testdesc_btn);
		final TextView testdesc_syn=(TextView) mViewHolder.findViewById(R.id.testdesc_syn);
		testdesc_syn.setText(testDesc.getDescription());
		TextView testdesc_high=(TextView) mViewHolder.findViewById(R.id.testdesc_high);
		testdesc_high.setText(testDesc.getHigh());
		TextView testdesc_zhong=(TextView) mViewHolder.findViewById(R.id.testdesc_zhong);
		testdesc_zhong.setText(testDesc.getMedium());
		TextView testdesc_low=(TextView) mViewHolder.findViewById(R.id.testdesc_low);
		testdesc_low.setText(testDesc.getLow());
		LinearLayout testdesc_layout=(LinearLayout) mViewHolder.findViewById(R.id.testdesc_layout);
		LinearLayout syn_layout=(LinearLayout) mViewHolder.findViewById(R.id.syn_layout);
		// Both branches set the background, the visibility and the arrow, because a reused row may
		// still carry the other state.
		if(testDesc.isShow()==true){
			testdesc_layout.setBackgroundResource(R.drawable.testdesc_openbg);
			syn_layout.setVisibility(View.VISIBLE);
			testdesc_btn.setImageResource(R.drawable.testdesc_up);
			
		}else{
			testdesc_layout.setBackgroundResource(R.drawable.textdesc_closebg);
			syn_layout.setVisibility(View.GONE);
			testdesc_btn.setImageResource(R.drawable.testdesc_down);
		}
		
		testdesc_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(testDesc.isShow()==true){
					testDesc.setShow(false);
				}else{
					testDesc.setShow(true);
				}
					// Redrawing makes this row rebind from the new isShow, which swaps its layout
					// and arrow.
					TestDescAdapter.this.notifyDataSetChanged();
			}
		});
		return mViewHolder;
	}
}
