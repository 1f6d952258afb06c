/*
 * Lists question banks with one expandable row per entry: onCreate builds the one-element list and
 * then the adapter, and onItemClick flips the adapter's flags entry for the tapped position and
 * redraws. flags is read and written from here directly, so its size must match the rows the
 * adapter shows.
 */
package io.esse.yiweilai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.AnswerStoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库：家庭环境测评的题库列表。点一行展开或收起它的题库，点“题库1”开始答题（AnswerActivity）
 */
public class AnswerStoreActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView back_none;
	private TextView name_none;
	private ListView answer_store_lv;
	private AnswerStoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answerstore);
		back_none = (ImageView) findViewById(R.id.back_none);
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("题库");
		back_none.setOnClickListener(this);

		answer_store_lv = (ListView) findViewById(R.id.answer_store_lv);
		// 一行：家庭环境测评，它的题库只有“题库1”。列表要在建适配器前填好（适配器只在构造时建 flags）
		List<Integer> list = new ArrayList<Integer>();
		list.add(1);
		adapter = new AnswerStoreAdapter(this, list);
		answer_store_lv.setAdapter(adapter);
		answer_store_lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back_none) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With one row position is 0; each tap toggles that row, so two taps bring it back to its
		// first state.
		adapter.flags.set(position, !adapter.flags.get(position));
		adapter.notifyDataSetChanged();
	}
}
