/*
 * Lets a family sign up for an activity or edit an earlier sign-up. The intent supplies the
 * activity and a JSON record of any previous sign-up, and the form collects contact name, phone, a
 * volunteer yes/no choice and which children attend. initView wires the views and calls getData,
 * which starts two requests whose replies reach the shared handler as message 0 (activity details,
 * shown by setActivityData) and message 1 (the family's children, listed after a leading "无" row),
 * then pre-fills the form from the earlier record. The button runs registation, which validates
 * and posts the sign-up; its reply arrives as message 2 and closes the page on success.
 */
package io.esse.yiweilai.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ActRegistaChildrenAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.thread.ActivityInFoThread;
import io.esse.yiweilai.thread.ActivityRegistationThread;
import io.esse.yiweilai.thread.ImageLoder;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动签到页
 * 
 */
public class ActivityRegistrationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    
    private ImageView back_none;
    private TextView name_none;
    private LinearLayout registration_data;
    private TextView actregistation_name, actregistation_start, 
            actregistation_end, actregistation_address, actregistation_num;
    private ImageView actregistation_ava;
    private LinearLayout actregistation_choose_children,female_layout;
    private ImageView actregistation_choose_children_img;
    private EditText actregistation_sign_name, actregistation_sign_phone;
    private TextView actregistation_sign_volun;
    private ListView actregistation_children_lv;
    private Button actregistation_btn;
    /**
     * Created only when message 1 arrives, so it is null until the children reply is in; its
     * isSign flags are read by the same index as allList.
     */
    private ActRegistaChildrenAdapter adapter;
    
    private View volunteerView;
    private PopupWindow volunteerPop;
    private LinearLayout male_layout;
    
    /**
     * Kept as a field so onDestroy can stop the request it started.
     */
    private ActivityInFoThread activityInFoThread;
    
    private String signRecord;                           //参加活动后传递的数据
    private ActivityInfo activityInfo;                       //点击活动传递的数据
    private JSONArray array; 
    private JSONObject jsonObject;
    
    private String is_volunteer;                         //是否是志愿   0:否 1:是
    private List<String> childrenIdList = new ArrayList<String>();           //孩子ID的列表（用于显示已参加活动的孩子）
    /**
     * Rows behind the adapter: index 0 is the "无" placeholder added in the handler, and the
     * family's children follow from index 1.
     */
    private List<Children> allList = new ArrayList<Children>();
    /**
     * Every network reply comes here; msg.what is the request code passed to the thread call (0
     * details, 1 children, 2 sign-up result).
     */
    Handler handler = new BaseHandler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(msg.obj != null){
                    setActivityData((ActivityInfo) msg.obj);
                }
            }else if(msg.what == 1){
                if(msg.obj != null){
                    // Cleared first so a repeated children reply replaces the rows instead of
                    // appending to them.
                    allList.clear();
                    //设置第一项为“无”
                    Children children = new Children();
                    children.setName("无");
                    allList.add(children);
                    allList.addAll((List<Children>) msg.obj);
                    adapter = new ActRegistaChildrenAdapter(ActivityRegistrationActivity.this, allList);
                    actregistation_children_lv.setAdapter(adapter);
                    Utils.setListViewHeightBasedOnChildren(actregistation_children_lv);
                    // Marks each row whose id is in the earlier record's child_ids, so children
                    // already signed up show as selected; this relies on getData having filled
                    // childrenIdList before this message is handled. Example: childrenIdList
                    // ["7"], allList [无, A id 5, B id 7] sets isSign[2] to true.
                    for(int i=0; i< allList.size(); i++){
                        for(int j=0; j< childrenIdList.size(); j++){
                            if(childrenIdList.get(j).equals(allList.get(i).getId())){
                                adapter.isSign.set(i, true);
                            }
                        }
                    }
                    // One redraw after all flags are set, since they were changed directly in
                    // isSign.
                    adapter.notifyDataSetChanged();
                }
            } else if(msg.what == 2){                                     //签到成功失败
                // A retcode of 0 means the server accepted the sign-up; optInt also yields 0 when
                // the key is missing.
                if (((JSONObject)msg.obj).optInt("retcode") == 0) {
                    Utils.showToast(ActivityRegistrationActivity.this, "签到成功");
                    finish();
                }else {
                    Utils.showToast(ActivityRegistrationActivity.this, "签到失败");   
                }
            }
        };
    };
    
    /**
     * Whether the children list is expanded; flipped by each tap on the choose-children row.
     */
    private boolean isShow = false;
    private ImageLoder imageLoder;
    /**
     * Placeholder bitmap decoded once at 300x200 in onCreate and passed to BitmapUtils.compressBit
     * with every loaded poster.
     */
    private Bitmap bit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.actregistration);
    	initView();
    	bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.loading_300x200, 300, 200);
    }
    
    /**
     * 	初始化View
     */
    private void initView(){
    	activityInFoThread = new ActivityInFoThread();
    	//參加活动获取的数据
    	signRecord = this.getIntent().getStringExtra("object");
    	//点击活动传递的数据
    	activityInfo = (ActivityInfo) this.getIntent().getSerializableExtra("activity");
    	back_none = (ImageView) findViewById(R.id.back_none);
    	name_none = (TextView) findViewById(R.id.name_none);
    	name_none.setText("活动签到");
    	//活动数据
    	actregistation_name = (TextView) findViewById(R.id.actregistation_name);
    	actregistation_start = (TextView) findViewById(R.id.actregistation_start);
    	actregistation_end = (TextView) findViewById(R.id.actregistation_end);
    	actregistation_address = (TextView) findViewById(R.id.actregistation_address);
    	actregistation_num = (TextView) findViewById(R.id.actregistation_num);
    	actregistation_ava = (ImageView) findViewById(R.id.actregistation_ava);
    	//签到信息
    	registration_data = (LinearLayout) findViewById(R.id.registration_data);
    	actregistation_sign_name = (EditText) findViewById(R.id.actregistation_sign_name);
    	actregistation_sign_phone = (EditText) findViewById(R.id.actregistation_sign_phone);
    	actregistation_sign_volun = (TextView) findViewById(R.id.actregistation_sign_volun);
    	actregistation_children_lv = (ListView) findViewById(R.id.actregistation_children_lv);
    	actregistation_btn = (Button) findViewById(R.id.actregistation_btn);
    	actregistation_choose_children = (LinearLayout) findViewById(R.id.actregistation_choose_children);
    	actregistation_choose_children_img = (ImageView) findViewById(R.id.actregistation_choose_children_img);
    	
    	// Reuses the sex-choice popup layout: the "male" row is relabelled yes and the "female"
    	// row no, and each row's first child is the radio button cast in onClick.
    	volunteerView = getLayoutInflater().inflate(R.layout.sexpop, null);
    	male_layout = (LinearLayout) volunteerView.findViewById(R.id.male_layout);
    	((TextView)male_layout.getChildAt(1)).setText("是");
    	female_layout = (LinearLayout) volunteerView.findViewById(R.id.female_layout);
    	((TextView)female_layout.getChildAt(1)).setText("否");
    	// The popup is four fifths of the screen wide and a quarter high; on a 1080 x 1920 display
    	// that is 1080 - 216 = 864 by 480.
    	volunteerPop = Utils.getPopupWindow5(volunteerView, this, Constants.displayWidth - Constants.displayWidth / 5, Constants.displayHeight / 4);
    	// getData needs the views found above because it fills the text fields; click() then
    	// attaches the listeners.
    	getData();
    	click();
    }
    
    
    /**
     * The requests start first, then the earlier record is parsed; a JSONException from the record
     * string is only printed, leaving the form filled as far as parsing got.
     */
    private void getData() {
        
        try {
            if(activityInfo != null){
                //获取活动数据
                activityInFoThread.getActivityDetailHttp(handler, 0, activityInfo.getId());
            }
            //获取孩子数据
            ActivityRegistationThread.getChildrenHttp(handler, 1);
            //若参加过该活动，则填充相应的数据
            array = new JSONArray(signRecord);
            // An empty array or an empty first object means no earlier sign-up, so the form starts
            // blank and is_volunteer stays unset until a choice is made in the popup.
            if(array.length() == 0 || array.optJSONObject(0).length() == 0){
                return;
            }
            jsonObject = array.optJSONObject(0);
            actregistation_sign_name.setText(jsonObject.optString("contact_name"));
            actregistation_sign_phone.setText(jsonObject.optString("contact_phone"));
            // optBoolean gives false when the key is missing, so such a record shows "否" and sets
            // is_volunteer to "0".
            boolean is_volunteer = jsonObject.optBoolean("is_volunteer");
            if(is_volunteer){
                this.is_volunteer = "1";
                actregistation_sign_volun.setText("是");
            }else{
                actregistation_sign_volun.setText("否");
                this.is_volunteer = "0";
            }
            // This local array hides the field array. A record without child_ids (a volunteer who
            // brought no children) preselects none.
            JSONArray array = jsonObject.optJSONArray("child_ids");
            for(int i = 0; array != null && i < array.length(); i++){
                childrenIdList.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将活动数据填充
     */
    private void setActivityData(ActivityInfo info){
    	imageLoder = new ImageLoder();
    	// Without a poster URL no image request is made and the view keeps its layout image.
    	if(!Utils.isBlank(info.getPoster())){
    		ImageLoader.getInstance().displayImage(info.getPoster(), actregistation_ava, ImageLoaderOptions.list_options_3x2, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Each loaded poster is processed with the shared placeholder bitmap and then
                    // given corners of radius 10 before replacing what the loader drew.
                    Bitmap bitmap = BitmapUtils.compressBit(loadedImage, bit);
                    bitmap = BitmapUtils.toRoundCorner(bitmap, 10);
                    actregistation_ava.setImageBitmap(bitmap);
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
    	}
    	actregistation_name.setText(info.getName());
    	actregistation_start.setText(info.getBegin_datetime());
    	actregistation_end.setText(info.getEnd_datetime());
    	actregistation_address.setText(info.getAddress());
    	actregistation_num.setText(info.getSize() + "");
    }

    private void click(){
    	back_none.setOnClickListener(this);
    	actregistation_btn.setOnClickListener(this);
    	actregistation_sign_volun.setOnClickListener(this);
    	actregistation_choose_children.setOnClickListener(this);
    	actregistation_children_lv.setOnItemClickListener(this);
    	male_layout.setOnClickListener(this);
        female_layout.setOnClickListener(this);
        // Both each row and its radio button get this listener, so a tap on either reaches
        // onClick.
        male_layout.getChildAt(0).setOnClickListener(this);
        female_layout.getChildAt(0).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
    	if(v == back_none){
    		finish();
    	}else if(v == actregistation_choose_children){
    	    // Switches between collapsed (down arrow, list gone) and expanded (up arrow, list
    	    // visible), swapping the header background to match.
    	    if(isShow){
    	        isShow = false;
    	        actregistation_choose_children_img.setImageResource(R.drawable.sigan_down);
    	        actregistation_choose_children.setBackgroundResource(R.drawable.sigan_children_lv_bg);
    	        actregistation_children_lv.setVisibility(View.GONE);
    	    }else{
    	        isShow = true;
    	        actregistation_choose_children_img.setImageResource(R.drawable.icon_up);
    	        actregistation_choose_children.setBackgroundResource(R.drawable.signup_down_abovebg);
    	        actregistation_children_lv.setVisibility(View.VISIBLE);
    	    }
    	}else if(v == actregistation_btn){
    		registation();
    	}else if(v == actregistation_sign_volun){
    	    Utils.showPop(volunteerPop, this, R.layout.actregistration);
    	} else if (v == male_layout){            //是
    	    // Choosing yes stores "1", checks only the yes radio button, shows the text and closes
    	    // the popup; the row and radio-button branches below repeat this for each answer.
    	    is_volunteer = "1";
            ((RadioButton)female_layout.getChildAt(0)).setChecked(false);
            ((RadioButton)male_layout.getChildAt(0)).setChecked(true);
            actregistation_sign_volun.setText("是");
            Utils.disPop(volunteerPop);
        } else if (v == female_layout){          //否
            is_volunteer = "0";
            ((RadioButton)female_layout.getChildAt(0)).setChecked(true);
            ((RadioButton)male_layout.getChildAt(0)).setChecked(false);
            actregistation_sign_volun.setText("否");
            Utils.disPop(volunteerPop);
        } else if (v == male_layout.getChildAt(0)) {
            is_volunteer = "1";
            ((RadioButton)female_layout.getChildAt(0)).setChecked(false);
            ((RadioButton)male_layout.getChildAt(0)).setChecked(true);
            actregistation_sign_volun.setText("是");
            Utils.disPop(volunteerPop);
        } else if (v == female_layout.getChildAt(0)) {
            is_volunteer = "0";
            ((RadioButton)female_layout.getChildAt(0)).setChecked(true);
            ((RadioButton)male_layout.getChildAt(0)).setChecked(false);
            actregistation_sign_volun.setText("否");
            Utils.disPop(volunteerPop);
        }
    }
    
    /**
     * 点击签到（若已参加过活动，则需要此签到按钮来更改标示信息；若未参加过活动，则需要此签到按钮参加活动，分别为重新编辑信息与活动报名）
     */
    private void registation(){
        // Checks run phone, then name, then volunteer text, and only the first failure is shown;
        // nothing is sent until all pass.
        String name = actregistation_sign_name.getText().toString();
        String phone = actregistation_sign_phone.getText().toString();
        String volun = actregistation_sign_volun.getText().toString();
        if(Utils.isBlank(phone)||!Utils.isMobile(phone)){
        	Utils.showToast(this, "请填写正确的手机号");
        }else if(Utils.isBlank(name)){
            Utils.showToast(this, "请填写家长姓名");
        }else if(Utils.isBlank(volun)){
            Utils.showToast(this, "请填写是否为志愿者");
        }else{
            // Without the activity extra there is no id to sign up for, so the page just closes.
            if(activityInfo == null){
                finish();
                return;
            }
            List<Children> list = new ArrayList<Children>();
            // Before the children response arrives, adapter is null and the list stays empty.
            // Row 0, "无", is no child and is never sent.
            for(int i = 1; adapter!=null&&i < adapter.isSign.size();i++){
                if(adapter.isSign.get(i)){
                    list.add(allList.get(i));
                }
            } 
           // Only non-volunteers must pick a real child. For a volunteer the list may be empty.
           if(is_volunteer.equals("0")){
                if (list.size() == 0) {
                    Utils.showToast(this, "请选择要参加活动的孩子");
                    return;
                }
                // A checked "无" row also blocks a non-volunteer, since it stands for no child.
                if(adapter.isSign.get(0)){
                    Utils.showToast(this, "请选择要参加活动的孩子");
                    return;
                }
            }
            // Sends the family id from the Family singleton with the form values and the selected
            // children; the reply returns to handler as message 2.
            ActivityRegistationThread.registationActivityHttp(handler, 2, activityInfo.getId(), Family.getInstance().getId(), is_volunteer, name, phone, list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Flips the tapped row's flag; the adapter already exists here because the list has no
        // rows before message 1 sets it.
        adapter.isSign.set(position, !adapter.isSign.get(position));
        // Keeps "无" apart from the children: toggling row 0 hands the clearing of child rows to
        // the adapter, while toggling a child unchecks row 0. Example: isSign [true,false,false],
        // tap row 2 gives [false,false,true].
        if(position == 0){
            adapter.uncheckAllButFirst();
        }else{
            adapter.isSign.set(0, false);
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the activity-detail request started in getData when the page is destroyed.
        activityInFoThread.stopRunnable();
    }
}
