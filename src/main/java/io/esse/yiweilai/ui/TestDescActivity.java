/*
 * Shows test descriptions under a pie chart header, each list item flipping its show flag when
 * tapped. Items come from Constants.testDescList when it is non-empty; otherwise resultData parses
 * the asset Topic/assessment.json into list. A toast reports when neither source gives any items.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.TestDescAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.TestDesc;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.PieChartView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试说明，测试内容 
**/
public class TestDescActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageView back_none;
	private TextView name_none;
	private PieChartView pieChartView;
	private ListView textdesc_lv;
	/**
	 * Ten equal sizes, so each slice takes a tenth of the pie.
	 */
	private float[] items = new float[] { 10f, 10f, 10f, 10f, 10f, 10f, 10f,
			10f, 10f, 10f};

	private TestDescAdapter adapter;
	/**
	 * Only a default; initView recomputes it from the screen width.
	 */
	private int radius = 100;
	private int strokeWidth = 0;
	private String strokeColor = "#000000";
	private float animSpeed = 2;
	private List<TestDesc> list = new ArrayList<TestDesc>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testdesc);
		initView();
	}

	
	private void initView() {
		back_none = (ImageView) findViewById(R.id.back_none);
		
		back_none.setOnClickListener(this);
		
		name_none = (TextView) findViewById(R.id.name_none);
		name_none.setText("测试说明");
		
		textdesc_lv = (ListView) findViewById(R.id.textdesc_lv);
		View view = getLayoutInflater().inflate(R.layout.answer_testdesc_head, null);
		pieChartView = (PieChartView) view.findViewById(R.id.piechar);
		// Constants.init must run before displayWidth is read; radius is half the width minus 150,
		// e.g. 1080 px gives 390 px.
		Constants.init(this);
		radius = Constants.displayWidth / 2 - 150; //计算半径
		
		pieChartView.setAnimEnabled(false);
		pieChartView.setItemsSizes(items);
		pieChartView.setRotateSpeed(animSpeed);
		pieChartView.setRaduis(radius); //半径(px)
		pieChartView.setStrokeWidth(strokeWidth); //边线厚度(px)
		pieChartView.setStrokeColor(strokeColor); //边线颜色
		pieChartView.setRotateWhere(-1); //方向
		pieChartView.setSeparateDistence(15); //float 分开扇形之间的距离 
		pieChartView.setRose(false); //true 花瓶形状（前面会变细）false 饼形
		
		// The header is added before setAdapter and marked not selectable; parent.getAdapter()
		// then returns the wrapping adapter, so getItem positions include the header.
		textdesc_lv.addHeaderView(view, null, false);
		
		pieChartView.setColors1(getResources().getIntArray(R.array.answer_testdesc_1));
		pieChartView.setColors2(getResources().getIntArray(R.array.answer_testdesc_2));
		pieChartView.setColors3(getResources().getIntArray(R.array.answer_testdesc_3));
		//设置文字颜色
		pieChartView.setColorstext(getResources().getIntArray(R.array.answer_testdesc_tv1));
		
		textdesc_lv.setOnItemClickListener(this);
		
		// The cached list is used as is, without reading the asset.
		if(Constants.testDescList != null && Constants.testDescList.size() > 0){
			adapter = new TestDescAdapter(this, Constants.testDescList);
			textdesc_lv.setAdapter(adapter);
		}else {
			String result = Utils.getAssetText(this, "Topic/assessment.json");
			resultData(result);
			if(list != null && list.size() > 0){
				adapter = new TestDescAdapter(this, list);
				textdesc_lv.setAdapter(adapter);
			}else {
				Utils.showToast(this, "文件解析失败，请重试");
			}
		}
	}
	
	/**
	 * 解析数据
	 */
	private void resultData(String result) {

		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject != null){
					JSONObject family_env = jsonObject.optJSONObject("family_env");
					// One item per entry of testDescName, read from "family_env" under the key at
					// the same index in testDesc, so the two arrays must stay index-aligned.
					for(int i = 0;i < Constants.testDescName.length;i++){
						TestDesc testDesc = new TestDesc();
						testDesc.setName(Constants.testDescName[i]);
						JSONObject object = family_env.optJSONObject(Constants.testDesc[i]);
						testDesc.setDescription(object.optString("description"));
						testDesc.setHigh(object.optString("high"));
						testDesc.setMedium(object.optString("medium"));
						testDesc.setLow(object.optString("low"));
						// Every parsed item starts with show set to true, and onItemClick flips
						// it.
						testDesc.setShow(true);
						list.add(testDesc);
					}
				}
				
			} catch (JSONException e) {
				// On a parse error, list keeps the items added so far; if it is empty, initView
				// shows the failure toast.
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View v) {
		if(v == back_none){
			finish();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(adapter != null){
			// The item is the TestDesc object held in the list, so flipping its flag here changes
			// what the adapter draws after notifyDataSetChanged.
			TestDesc testDesc = (TestDesc) parent.getAdapter().getItem(position);
			if(testDesc.isShow()){
				testDesc.setShow(false);
			}else {
				testDesc.setShow(true);
			}
			adapter.notifyDataSetChanged();
		}
		
	}

}
