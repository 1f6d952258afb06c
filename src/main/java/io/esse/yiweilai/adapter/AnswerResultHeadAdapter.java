/*
 * Supplies the header cells of the test result screen, pairing each AnswerResult with an icon
 * chosen by position and a caption of its name, its score and 分.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.AnswerResult;

import java.util.List;

public class AnswerResultHeadAdapter extends BaseArrayListAdapter<AnswerResult> {

	/**
	 * Ten icons indexed by row position, so the adapter serves at most ten results, and the icon
	 * follows the order of the list rather than the result's name.
	 */
	private int[] img = { R.drawable.answer_result_qinmidu,
			R.drawable.answer_result_qinggan, R.drawable.answer_result_maodun,
			R.drawable.answer_result_duli, R.drawable.answer_result_chengg,
			R.drawable.answer_result_wenhua, R.drawable.answer_result_yule,
			R.drawable.answer_result_daode, R.drawable.answer_result_zuzhi,
			R.drawable.answer_result_kongzhi };
	private String[] name = { "亲密度", "情感表达", "矛盾性", "独立性", "成功性", "文化性",
			"娱乐性", "道德性", "组织性", "控制性" };
	private String[] scores = { "9", "6", "1", "2", "8", "3", "5", "8", "3", "5" };
	private Context mContext;

	public AnswerResultHeadAdapter(Context mContext, List<AnswerResult> list) {
		this.mContext = mContext;
		this.data = list;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {

		AnswerResult answerResult = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.answer_result_gitem);
		ImageView ansresult_head_img = (ImageView) mViewHolder
				.findViewById(R.id.ansresult_head_img);
		ansresult_head_img.setImageResource(img[position]);
		TextView ansresult_head_tv = (TextView) mViewHolder
				.findViewById(R.id.ansresult_head_tv);
		// For example, a result named 亲密度 with score 9 is shown as 亲密度9分.
		ansresult_head_tv.setText(String.valueOf(answerResult.getName())
				+ answerResult.getScore() + "分");
		return mViewHolder;
	}

}
