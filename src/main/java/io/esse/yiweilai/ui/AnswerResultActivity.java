/*
 * Shows the questionnaire result. Scores from Constants.answerResultList, filled by AnswerActivity
 * before it starts this screen, drive a pie chart and a grid placed in a header above a list. The
 * list's adapter uses Constants.testDescList. The assessment descriptions parsed here only decide
 * whether the list is shown or a failure toast appears. Tapping a list item toggles its show flag
 * and redraws the list.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.AnswerResultAdapter;
import io.esse.yiweilai.adapter.AnswerResultHeadAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.AnswerResult;
import io.esse.yiweilai.entity.TestDesc;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.PieChartView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerResultActivity extends Activity implements OnClickListener, OnItemClickListener {

	private ImageView left_img;
	private TextView title_img;
	private ImageView right_img;

	private PieChartView pieChartView;
	private ListView answer_result_lv;
	private GridView answer_result_hgv;
	
	private AnswerResultAdapter answerResultAdapter;

	/**
	 * Ten equal sizes, so the pie always has ten same-size sectors, whatever the scores.
	 */
	private float[] items = new float[] { (float) 10, (float) 10, (float) 10,
			(float) 10, (float) 10, (float) 10, (float) 10, (float) 10,
			(float) 10, (float) 10, };
	
	/**
	 * Holds one score per AnswerResult, in list order, and is passed to the chart through setNum.
	 */
	private int[] scores;

	/**
	 * This starting value is replaced in initView by one derived from the screen width.
	 */
	private int radius = 170;
	private int strokeWidth = 0;
	private String strokeColor = "#000000";

	private float animSpeed = 2;
	
	/**
	 * Filled by resultData with show set to true. Only its size is checked afterwards.
	 */
	private List<TestDesc> list = new ArrayList<TestDesc>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_result);

		initView();
	}

	private void initView() {
		left_img = (ImageView) findViewById(R.id.left_img);
		left_img.setImageResource(R.drawable.ic_arrow_back_orange_n);
		left_img.setOnClickListener(this);

		title_img = (TextView) findViewById(R.id.title_img);
		title_img.setText("测试结果");

		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.aimi_detail_share);
		right_img.setOnClickListener(this);
		right_img.setVisibility(View.GONE);

		answer_result_lv = (ListView) findViewById(R.id.answer_result_lv);

		View view = getLayoutInflater().inflate(R.layout.answer_result_head,
				null);
		pieChartView = (PieChartView) view.findViewById(R.id.piechar);
		answer_result_hgv = (GridView) view.findViewById(R.id.answer_result_hgv);

		
		// Requires Constants.answerResultList to be non-null, as AnswerActivity's handler leaves
		// it.
		scores = new int[Constants.answerResultList.size()];
		for(int i = 0; i < Constants.answerResultList.size(); i++){
			scores[i] = Constants.answerResultList.get(i).getScore();
		}

		// Constants.init must run before displayWidth is read. A width of 1080 gives a radius of
		// 540 - 150 = 390.
		Constants.init(this);
		radius = Constants.displayWidth / 2 - 150;
		pieChartView.setAnimEnabled(false);
		pieChartView.setItemsSizes(items);
		pieChartView.setRotateSpeed(animSpeed);
		pieChartView.setRaduis(radius);
		pieChartView.setStrokeWidth(strokeWidth);
		pieChartView.setStrokeColor(strokeColor);
		pieChartView.setRotateWhere(-1);
		pieChartView.setSeparateDistence(15f);
		pieChartView.setNum(scores);
		pieChartView.setColors1(getResources().getIntArray(R.array.answer_result_1));
		pieChartView.setColorstext(getResources().getIntArray(R.array.answer_result_tv1));
		
		// The header is added as not selectable, yet list positions still count it. onItemClick
		// therefore reads items through parent.getAdapter(), the header-aware adapter, so each
		// position maps to the right result.
		answer_result_lv.addHeaderView(view, null, false);
		
		answer_result_lv.setOnItemClickListener(this);
		
		AnswerResultHeadAdapter resultHeadAdaper = new AnswerResultHeadAdapter(this, Constants.answerResultList);
		answer_result_hgv.setAdapter(resultHeadAdaper);
		// The grid sits inside the list header, so its height is set from its children.
		Utils.setListViewHeightBasedOnChildren(answer_result_hgv);

		String result = Utils.getAssetText(this, "Topic/assessment.json");
		resultData(result);
		
		// An empty list, for example after a JSONException, leaves the adapter null, so item
		// clicks are ignored.
		if(list != null && list.size() > 0){
			answerResultAdapter = new AnswerResultAdapter(this, Constants.answerResultList, Constants.testDescList);
			answer_result_lv.setAdapter(answerResultAdapter);
		}else{
			Utils.showToast(this, "文件解析失败，请重试");
		}
		
	}

	/**
	 * Unlike the parser in AnswerActivity, this one fills only the local list. Only the JSONObject
	 * constructor can throw here, so a parse failure leaves the list empty.
	 */
	private void resultData(String result) {
		if (result != null) {

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					JSONObject opt = jsonObject.optJSONObject("family_env");
					for (int i = 0; i < Constants.testDescName.length; i++) {
						TestDesc testDesc = new TestDesc();
						testDesc.setName(Constants.testDescName[i]);
						JSONObject j1 = opt.optJSONObject(Constants.testDesc[i]);
						testDesc.setDescription(j1.optString("description"));
						testDesc.setHigh(j1.optString("high"));
						testDesc.setMedium(j1.optString("medium"));
						testDesc.setLow(j1.optString("low"));
						testDesc.setShow(true);
						list.add(testDesc);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == left_img) {
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item's show flag is flipped, and notifyDataSetChanged makes the adapter redraw the
		// rows with the new value.
		if(answerResultAdapter != null){
		AnswerResult item = (AnswerResult) parent.getAdapter().getItem(position);
			if(item.isShow()){
				item.setShow(false);
			}else{
				item.setShow(true);
			}
			answerResultAdapter.notifyDataSetChanged();
		}
	}
}
