/*
 * Binds each test-result row to a list cell. The row's name picks matching text from a separate
 * TestDesc list, and its rank picks a score label and the matching level text. An arrow button
 * expands or collapses the detail block. The open or closed state lives on the AnswerResult
 * itself, so each bind rebuilds a recycled cell from the model and the click handler flips both
 * the model and the views.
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
import io.esse.yiweilai.entity.AnswerResult;
import io.esse.yiweilai.entity.TestDesc;

import java.util.List;

/**
 * 答题结果
 *
 */
public class AnswerResultAdapter extends BaseArrayListAdapter<AnswerResult> {

	private Context mContext;
	/**
	 * Lookup table searched by name on every bind; each result's name is expected to equal the
	 * name of one entry here.
	 */
	private List<TestDesc> testDescList;

	public AnswerResultAdapter(Context mContext, List<AnswerResult> list,
			List<TestDesc> testDescList) {
		this.mContext = mContext;
		this.data = list;
		this.testDescList = testDescList;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		final AnswerResult answerResult = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.answer_result_item);
		ImageView testdesc_img = (ImageView) mViewHolder.findViewById(R.id.testdesc_img);
		// The icon is chosen by row position rather than by name, so the results must be in the
		// same order as Constants.testdescImg.
		testdesc_img.setImageResource(Constants.testdescImg[position]);
		TextView testdesc_name = (TextView) mViewHolder.findViewById(R.id.testdesc_name);
		testdesc_name.setText(answerResult.getName());
		final ImageView testdesc_btn = (ImageView) mViewHolder.findViewById(R.id.testdesc_btn);
		TextView testdesc_syn = (TextView) mViewHolder.findViewById(R.id.testdesc_syn);
		TextView testdesc_high = (TextView) mViewHolder.findViewById(R.id.testdesc_high);
		TextView answer_rank = (TextView) mViewHolder.findViewById(R.id.answer_rank);

		// Linear scan by name. When several entries match, the last one wins. When none matches,
		// the description and level views keep whatever a recycled cell last showed.
		for (int i = 0; i < testDescList.size(); i++) {
			TestDesc testDesc = testDescList.get(i);
			if (testDesc.getName().equals(answerResult.getName())) {
				// The two leading full-width spaces indent the text like a Chinese paragraph.
				testdesc_syn.setText("　　" + testDesc.getDescription());
				// Rank strings are matched exactly: low, medium and high select the 低分, 中等分 and 高分
				// labels with the matching level text, and any other value sets neither view.
				if (answerResult.getRank().equals("low")) {
					answer_rank.setText("低分");
					testdesc_high.setText("　　" + testDesc.getLow());
				}
				if (answerResult.getRank().equals("medium")) {
					answer_rank.setText("中等分");
					testdesc_high.setText("　　" + testDesc.getMedium());
				}
				if (answerResult.getRank().equals("high")) {
					answer_rank.setText("高分");
					testdesc_high.setText("　　" + testDesc.getHigh());
				}
			}
		}

		final LinearLayout testdesc_layout = (LinearLayout) mViewHolder
				.findViewById(R.id.testdesc_layout);
		final LinearLayout syn_layout = (LinearLayout) mViewHolder
				.findViewById(R.id.syn_layout);
		// Applying the isShow state on every bind keeps a recycled cell from showing another row's
		// expanded or collapsed look.
		if (answerResult.isShow()) {
			testdesc_layout.setBackgroundResource(R.drawable.testdesc_openbg);
			syn_layout.setVisibility(View.VISIBLE);
			testdesc_btn.setImageResource(R.drawable.testdesc_up);
		} else {
			testdesc_layout.setBackgroundResource(R.drawable.textdesc_closebg);
			syn_layout.setVisibility(View.GONE);
			testdesc_btn.setImageResource(R.drawable.testdesc_down);
		}
		testdesc_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The click toggles the model flag and updates the captured views directly, so the
				// change appears without rebinding the list and persists when the cell is rebound
				// later.
				if (answerResult.isShow()) {
					answerResult.setShow(false);
					testdesc_layout
							.setBackgroundResource(R.drawable.textdesc_closebg);
					syn_layout.setVisibility(View.GONE);
					testdesc_btn.setImageResource(R.drawable.testdesc_down);
				} else {
					answerResult.setShow(true);
					testdesc_layout
							.setBackgroundResource(R.drawable.testdesc_openbg);
					syn_layout.setVisibility(View.VISIBLE);
					testdesc_btn.setImageResource(R.drawable.testdesc_up);
				}
			}
		});
		return mViewHolder;
	}

}
