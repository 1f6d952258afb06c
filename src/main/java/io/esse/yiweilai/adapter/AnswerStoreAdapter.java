/*
 * Lists question-bank categories, each cell holding a flow of bank labels that open AnswerActivity
 * when tapped. A public list of Boolean flags, one per category position, decides whether a cell's
 * label flow is visible. Because the list is public, code holding the adapter can set a flag and
 * rebind to expand a category.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.ui.AnswerActivity;
import io.esse.yiweilai.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库
 */
public class AnswerStoreAdapter extends
		BaseArrayListAdapter<Integer> {
	/* 成员 */
	private Context mContext;
	// 用于存放分类是否被选中的
	public ArrayList<Boolean> flags;

	/*
	 * 构建
	 */
	public AnswerStoreAdapter(Context mContext, List<Integer> list) {
		this.mContext = mContext;
		this.data = list;
		// Flags start all false and are sized to the list at construction, so positions added to
		// the list later have no flag to read.
		flags = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			flags.add(false);
		}
	}

	@Override
	public ViewHolder getViewHolder(View convertView,
			ViewGroup parent, final int position) {
		ViewHolder mViewHolder = ViewHolder.get(
				mContext, convertView, parent, R.layout.answerstore_item);
		TextView answerStoreName = (TextView) mViewHolder
				.findViewById(R.id.answer_store_name);
		ImageView answerStoreImg = (ImageView) mViewHolder
				.findViewById(R.id.answer_store_img);
		final FlowLayout answer_store_flow = (FlowLayout) mViewHolder
				.findViewById(R.id.answer_store_flow);

		// Cleared first because a recycled cell still holds the labels added by its previous bind.
		answer_store_flow.removeAllViews();
		// Exactly one label, 题库1, is added per category.
		for (int i = 0; i < 1; i++) {
			View view2 = LayoutInflater.from(mContext).inflate(R.layout.answerstoretv, null);
			TextView textView = (TextView) view2.findViewById(R.id.tv);
			textView.setText("题库" + (i + 1));
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Every label opens the same activity with no extras, whichever category it
					// belongs to.
					Intent intent = new Intent(mContext, AnswerActivity.class);
					mContext.startActivity(intent);
				}
			});
			answer_store_flow.addView(view2);
		}

		if (flags.get(position)) {
			answer_store_flow.setVisibility(View.VISIBLE);
		} else {
			answer_store_flow.setVisibility(View.GONE);
		}
		return mViewHolder;
	}

}
