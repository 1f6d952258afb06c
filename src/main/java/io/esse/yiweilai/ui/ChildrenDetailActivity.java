/*
 * Shows one child's profile together with height and weight growth charts. The child passed as the
 * "children" extra fills the views right away. Two ChildrenThread requests then follow: what 0
 * brings a full Children that setData redraws, and what 1 brings ChildData records that
 * setLineChat turns into two ChartViews. The two tab labels switch between the diary scroll view
 * and the chart layout. The edit button opens ChangeChDataActivity, and its result code 10
 * replaces the child on screen.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ChildData;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.thread.ChildrenThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.ChartView;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ChildrenDetailActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView back_tv;
	private TextView name_tv;
	private TextView btn_tv;

	private ImageView portrait;
	private TextView name, birthday,like_tv,chidren_data_nickname,shildren_con,age_tv,
			sex_tv,mom_tv,father_tv,weight_tv,bloodtype_tv,height_tv;
	/**
	 * Placeholder portrait chosen by gender in initView; it is handed to Utils.loadImg along with
	 * the avatar address.
	 */
	private Bitmap bit;
	private TextView date, excel;// 选项
	private ScrollView date_layout;//日记
	private LinearLayout tu_layout;//图表布局
	private LinearLayout char_layout;
	
	private Children children;
	
	private ChildrenThread childrenThread;
	
	private ChartView childen_tu_wei,childen_tu_hei;

	// 接收处理消息
	Handler handler = new BaseHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// These what codes match the request codes passed to the two requests in initView; the
			// replies can arrive in either order.
			if(msg.what == 0){
				if (msg.obj != null) {
					Children children = (Children) msg.obj;
					setData(children);
				}	
			}else if(msg.what == 1){
				if(msg.obj != null){
					List<ChildData> list = (List<ChildData>)msg.obj;
					setLineChat(list);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.children_detail_new);
		initView();
	}

	private void initView() {
		childrenThread = new ChildrenThread();
		
		
		Intent intent = getIntent();
		children = (Children)intent.getSerializableExtra("children");
		back_tv = (ImageView) findViewById(R.id.back_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setText("\u5B69\u5B50\u8BE6\u60C5");
		btn_tv = (TextView)findViewById(R.id.btn_tv);
		btn_tv.setText("\u4FEE\u6539");
		
		portrait = (ImageView) findViewById(R.id.portrait);
		name = (TextView) findViewById(R.id.name);
		like_tv = (TextView)findViewById(R.id.like_tv);
		age_tv = (TextView) findViewById(R.id.age_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		mom_tv = (TextView) findViewById(R.id.mom_tv);
		father_tv = (TextView) findViewById(R.id.father_tv);
		weight_tv = (TextView)findViewById(R.id.weight_tv);
		bloodtype_tv = (TextView) findViewById(R.id.bloodtype_tv);
		height_tv = (TextView) findViewById(R.id.height_tv);
		birthday = (TextView) findViewById(R.id.birthday);
		shildren_con = (TextView)findViewById(R.id.shildren_con);
		
		if(children!=null){
			// Both requests are sent only when the intent carried a child, because each needs its
			// id.
			childrenThread.getChildrenDetailHttp(handler, 0, children.getId());
			childrenThread.getChildGrowth(handler, 1, children.getId());
			// Exactly "male" picks one drawable and any other value picks the other; both are
			// decoded sampled against 100 by 100 bounds.
			if (children.getGender().equals("male")) {
				bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(),R.drawable.children_ava, 100, 100);
			} else {
				bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(),R.drawable.girl, 100, 100);
			}
		}
		
		date = (TextView)findViewById(R.id.date);
		excel = (TextView)findViewById(R.id.excel);
		date_layout = (ScrollView)findViewById(R.id.date_layout);
		tu_layout = (LinearLayout)findViewById(R.id.tu_layout);
		char_layout = (LinearLayout)findViewById(R.id.char_layout);
		
		chidren_data_nickname = (TextView)findViewById(R.id.chidren_data_nickname);
		
		click();
		// Called after bit is set, so the intent's data and placeholder appear before any network
		// reply.
		setData(children);
	}

	private void click() {
		back_tv.setOnClickListener(this);
		btn_tv.setOnClickListener(this);
		date.setOnClickListener(this);
		excel.setOnClickListener(this);
	}

	/**
	 * 设置宝宝信息数据
	 * 
	 * @param children
	 */
	private void setData(Children children) {
		// A null child leaves every view as the layout defined it.
		if (children != null) {
			name.setText(children.getName());
			chidren_data_nickname.setText(children.getNickname());
			birthday.setText(children.getBirthday());
			shildren_con.setText(children.getDescription());
			age_tv.setText(children.getAge());
			like_tv.setText(children.getInterest());
			// Weight and height get unit suffixes here; the age string is shown as it is.
			weight_tv.setText(children.getWeight()+"kg");
			height_tv.setText(children.getHeight()+"cm");
			
			if (children.getGender().equals("male")) {
				sex_tv.setText("\u7537");
			} else {
				sex_tv.setText("\u5973");
			}
			Utils.loadImg(portrait, children.getAvatar(), bit);
		}
	}
	/***
	 * 设置图表
	 */
	private void setLineChat(List<ChildData> list){
		
		// A null or empty list returns before any chart is added, leaving char_layout empty.
		if(list==null || list.size()<=0){
			return;
		}
		String[] height = new String[list.size()];
		String[] weight = new String[list.size()];
		String[] age = new String[list.size()];
		
		// The three arrays stay index-aligned: entry i of each comes from the same ChildData. Age
		// supplies the chart's x values; for example, three records give arrays of length 3.
		for (int i = 0; i < list.size(); i++) {
			height[i] = list.get(i).getHeight()+"";
			weight[i] = list.get(i).getWeight()+"";
			age[i] = list.get(i).getAge()+"";
		}
		//设置身高体重数字
		weight_tv.setText(weight[0]);
		// Together with the line above, the first record's bare numbers replace the unit-suffixed
		// values that setData wrote.
		height_tv.setText(height[0]);
		
		//添加身高曲线图
		childen_tu_hei = new ChartView(ChildrenDetailActivity.this);
		// The chart is added before its layout params are set; both charts then share the same lp.
		char_layout.addView(childen_tu_hei);
		// Initializes Constants before charHeight and displayWidth are read below.
		Constants.init(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Constants.charHeight);
		// 创建画笔
		Paint dotPaint = new Paint();
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(0xFF219DD0);
		dotPaint.setTextSize(25);
		childen_tu_hei.setLayoutParams(lp);
		// The x values are ages and the data is heights, with height labels 0 to 250 in steps of
		// 50. The drawing width is displayWidth - 200, so a 1080 px screen gives 880.
		childen_tu_hei.SetInfo(100, 300, Constants.displayWidth-200, Constants.charHeight - 100, age,
				new String[] { "0", "50", "100", "150", "200",
						"250" }, height, "\u8EAB\u9AD8(cm)", dotPaint);
		childen_tu_hei.setHei(true);
		childen_tu_hei.invalidate();
		childen_tu_hei.postInvalidate();
		
		//添加体重曲线图
		childen_tu_wei = new ChartView(ChildrenDetailActivity.this);
		char_layout.addView(childen_tu_wei);
		childen_tu_wei.setLayoutParams(lp);
		// 创建画笔
		Paint dotPaint1 = new Paint();
		dotPaint1.setStyle(Paint.Style.STROKE);
		dotPaint1.setAntiAlias(true);
		dotPaint1.setColor(0xFF0EBF57);
		dotPaint1.setTextSize(25);
		// Same geometry as the height chart, but with weight data and labels 0 to 100 in steps of
		// 20.
		childen_tu_wei.SetInfo(100, 300, Constants.displayWidth-200,
				Constants.charHeight - 100, age, new String[] {
						"0", "20", "40", "60", "80", "100" }, weight, "\u4F53\u91CD(kg)", dotPaint1);
		childen_tu_wei.setHei(height);
		childen_tu_wei.setHei(false);
		childen_tu_wei.invalidate();
		childen_tu_wei.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		if (v == back_tv) {
			finish();
		} else if (v == btn_tv) {
			// 宝宝修改按钮
			Intent intent = new Intent(this, ChangeChDataActivity.class);
			intent.putExtra("children", children);
			// Request code 0 is what onActivityResult checks for.
			startActivityForResult(intent, 0);
		} else if (v == birthday) {
		} else if (v == date) {
			// The selected tab gets the choose_p_bg background and white text, and the other tab
			// gets a transparent background and black text. Exactly one of the two layouts is
			// visible afterwards.
			date.setBackgroundResource(R.drawable.choose_p_bg);
			date.setTextColor(Color.WHITE);
			excel.setTextColor(Color.BLACK);
			excel.setBackgroundColor(Color.TRANSPARENT);
			date_layout.setVisibility(View.VISIBLE);
			tu_layout.setVisibility(View.GONE);
		} else if (v == excel) {
			date.setBackgroundColor(Color.TRANSPARENT);
			date.setTextColor(Color.BLACK);
			excel.setTextColor(Color.WHITE);
			excel.setBackgroundResource(R.drawable.choose_p_bg);
			tu_layout.setVisibility(View.VISIBLE);
			date_layout.setVisibility(View.GONE);
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			// Only a result with code 10 and data replaces the held child, so a later edit starts
			// from the updated "newChildren" values.
			if(requestCode==0 && resultCode==10){
				children = (Children) data.getSerializableExtra("newChildren");
				setData(children);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ChildrenThread work that the detail and growth requests started once the
		// activity is destroyed.
		childrenThread.stopRunnable();
	}
	
}
