/*
 * Shows one organization's detail screen. It starts from the organization passed in the intent,
 * fills in the name, description, address and type, and asks OrganizationThread for the full
 * detail, which comes back through the handler as message 0. That reply replaces the stored
 * organization and starts the poster load, and the organization's activities are requested only
 * after that load ends, arriving as message 1. For logged-in users, a background follow check and
 * the follow button post messages 3 and 2, which switch the follow icon to its followed state and
 * disable it.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.constants.ErrorCode;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.thread.OrganizationThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Widgets looked up once in initView; every handler branch and onClick compares or updates
	 * these references, so they must be bound before any message arrives.
	 */
	private ImageView organdetail_back, organdetail_share, organdetail_like,organ_img,organ_poster,organ_comment_ava_a,organ_comment_ava_b;
	private TextView organ_name,organ_syn,organ_address_tv,organ_type,organ_browse,organ_attention,organ_comment_num;
	private TextView organ_comment_name_a,organ_comment_name_b,organ_comment_con_a,organ_comment_con_b,organ_comment_time_a,organ_comment_time_b;
	private LinearLayout organ_act_layout,organ_allact_layout,organ_map,organ_comment_layouta,organ_comment_layoutb,organ_load_layout,organdetail_load;
	private ImageView organ_comment_addimg;
	private EditText organ_comment_edit;
	private Button organ_comment_lssue;
	/**
	 * Starts as the "organ" intent extra and is replaced by the detail reply in message 0; later
	 * activity requests, the follow calls and the map and all-activities screens read this field.
	 */
	private  Organization organization;
	private OrganizationThread organizationThread;
	private LinearLayout organ_comment_layout;
	/**
	 * organ_default is the placeholder decoded at about 100x100. organ_actvitity is the round
	 * thumbnail shared by every activity row and passed to the all-activities screen; it is
	 * rebuilt from the poster once the poster loads.
	 */
	private Bitmap organ_default,organ_actvitity;
	/**
	 * Created on the main thread, so results posted from background requests update views there.
	 * what 0 is the detail reply, 1 the activity list, 2 a successful follow and 3 an existing
	 * follow.
	 */
	Handler handler = new BaseHandler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the first reply of any kind swaps the loading view for
			// the content view.
			organdetail_load.setVisibility(View.GONE);
			organ_load_layout.setVisibility(View.VISIBLE);
			if (msg.what == 0) {
				if (msg.obj != null) {
					setData((Organization)msg.obj);
					organization = (Organization)msg.obj;
					loadImage();
				}else{
					// A null detail still needs the activity list, so it is requested with the id
					// from the intent's organization, skipping the poster step.
					organizationThread.getActivityHttp(handler, 1, organization.getId());
				}
				
			}else if(msg.what == 1){
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<ActivityInfo> list = (List<ActivityInfo>)msg.obj;
					setActivity(list);
				}
			}else if(msg.what == 2){
				// Messages 2 and 3 leave the icon in the same state; only a fresh follow shows the
				// toast.
				organdetail_like.setImageResource(R.drawable.organ_follow);
				Utils.showToast(OrganizationActivity.this, "关注成功");
				organdetail_like.setClickable(false);
			}else if(msg.what == 3){
				organdetail_like.setImageResource(R.drawable.organ_follow);
				organdetail_like.setClickable(false);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization);
		initView();
		// The follow check needs a logged-in user id, so guests skip it and the icon stays
		// clickable; tapping it then opens the login screen.
		if (Family.getInstance().isLogin()) {
			get_organization_followers();
		}
		
	}

	private void initView() {
		organizationThread = new OrganizationThread();
		// Read before setData and the detail request below, both of which need it; if the extra is
		// absent, no request is made here.
		organization = (Organization)getIntent().getSerializableExtra("organ");
		organdetail_back = (ImageView) findViewById(R.id.organdetail_back);
		organdetail_share = (ImageView) findViewById(R.id.organdetail_share);
		organdetail_like = (ImageView) findViewById(R.id.organdetail_like);
		organ_img = (ImageView)findViewById(R.id.organ_img);
		organ_name = (TextView)findViewById(R.id.organ_name);
		organ_syn = (TextView)findViewById(R.id.organ_syn);
		organ_browse = (TextView)findViewById(R.id.organ_browse);
		organ_address_tv = (TextView)findViewById(R.id.organ_address_tv);
		organ_type = (TextView)findViewById(R.id.organ_type);
		organ_attention = (TextView)findViewById(R.id.organ_attention);
		organ_poster = (ImageView)findViewById(R.id.organ_poster);
		organ_act_layout = (LinearLayout)findViewById(R.id.organ_act_layout);
		organ_allact_layout = (LinearLayout)findViewById(R.id.organ_allact_layout);
		organ_map = (LinearLayout)findViewById(R.id.organ_map);
		organ_comment_num = (TextView)findViewById(R.id.organ_comment_num);
		organ_comment_layouta = (LinearLayout)findViewById(R.id.organ_comment_layouta);
		organ_comment_ava_a = (ImageView)findViewById(R.id.organ_comment_ava_a);
		organ_comment_name_a = (TextView)findViewById(R.id.organ_comment_name_a);
		organ_comment_time_a = (TextView)findViewById(R.id.organ_comment_time_a);
		organ_comment_con_a = (TextView)findViewById(R.id.organ_comment_con_a);
		organ_comment_layoutb = (LinearLayout)findViewById(R.id.organ_comment_layoutb);
		organ_comment_ava_b = (ImageView)findViewById(R.id.organ_comment_ava_b);
		organ_comment_name_b = (TextView)findViewById(R.id.organ_comment_name_b);
		organ_comment_time_b = (TextView)findViewById(R.id.organ_comment_time_b);
		organ_comment_con_b = (TextView)findViewById(R.id.organ_comment_con_b);
		organ_comment_addimg = (ImageView)findViewById(R.id.organ_comment_addimg);
		organ_comment_lssue = (Button)findViewById(R.id.organ_comment_lssue);
		organ_comment_edit = (EditText)findViewById(R.id.organ_comment_edit);
		organ_load_layout = (LinearLayout)findViewById(R.id.organ_load_layout);
		// The content stays hidden until the handler receives its first message.
		organ_load_layout.setVisibility(View.GONE);
		organdetail_load =(LinearLayout)findViewById(R.id.organdetail_load);
		organdetail_load.setVisibility(View.VISIBLE);
		organ_default =  BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.organ_default, 100, 100);		
		// The default thumbnail combines the placeholder with the family avatar through
		// compressBit, then crops it round; rows fall back to this if the poster is blank, fails
		// or is cancelled.
		organ_actvitity =BitmapUtils.toRoundBitmap(BitmapUtils.compressBit(organ_default,BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.family_ava, 100, 100)));
		if (organization != null) {
			setData(organization);
			organizationThread.getOrganizationDetailHttp(handler, 0, organization.getId());
		}
		
		// Wiring listeners here runs before any handler message, so setActivity's later
		// setClickable(false) on the all-activities row is not undone by setOnClickListener, which
		// would make it clickable again.
		click();
	}
	
	/** 获取当前用户是否关注过这个机构*/
	private void get_organization_followers(){
		// Runs on the shared executor because HttpUtils performs a blocking POST; only the result
		// is sent back through the handler.
		MyApplication.executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				 JSONObject param = DataSplice.organ_get_follower(organization.getId(),Family.getInstance().getId());
				 String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, param);
				 JSONObject object = Utils.string2JsonObject(data);
				 if (object != null && object.optInt("retcode") == 0) {
					 JSONArray obja = object.optJSONArray("retbody");
					 // An existing follow counts only when retbody holds exactly one entry and its
					 // id matches the current user; any other length or id leaves the icon
					 // unchanged.
					 if (1 == obja.length()) {
						JSONObject obj_body = obja.optJSONObject(0);
						String family_id = obj_body.optString("id");
						if (Family.getInstance().getId().equals(family_id)) {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
				 }else {
					 // Reached for a null parse result or any nonzero retcode; ErrorCode decides
					 // what to report through the handler.
					 ErrorCode.judge(handler, object);
				 }
				
			}
		});
	}

	 /**
	  * Fills only the four header fields; the poster and activities are handled separately. The
	  * type text comes from the Constants.option lookup keyed by the organization's type.
	  */
	 private void setData(Organization organization){
		 organ_name.setText(organization.getName());
		 organ_syn.setText(organization.getDescription());
		 organ_address_tv.setText(organization.getAddress());
		 organ_type.setText(Constants.option.get(organization.getType()));
	 }
	 
	 /**
	  * Activities are requested only after the poster is settled (loaded, failed or cancelled),
	  * so the thumbnail already reflects it when the rows are built.
	  */
	 private void loadImage(){
		 if (Utils.isBlank(organization.getPoster())) {
			// The poster is scaled to the screen width at a 3:2 ratio; for a width of 1080 that is
			// 1080x720, and integer division rounds down, so 1000 gives 1000x666.
			Bitmap afterCompression = BitmapUtils.bitmapCompress(organ_default, Constants.displayWidth, Constants.displayWidth * 2 / 3);
			organ_poster.setImageBitmap(afterCompression);
			organizationThread.getActivityHttp(handler, 1, organization.getId());
		}else {
			ImageLoader.getInstance().displayImage(organization.getPoster(), organ_poster, ImageLoaderOptions.options_330_32, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					organizationThread.getActivityHttp(handler, 1, organization.getId());
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Bitmap afterCompression = BitmapUtils.bitmapCompress(loadedImage, Constants.displayWidth, Constants.displayWidth * 2 / 3);
					organ_poster.setImageBitmap(afterCompression);
					// Only a successful load replaces the default thumbnail, and it is rebuilt
					// before the activity request so the rows built from that reply show the
					// poster-based image.
					organ_actvitity =BitmapUtils.toRoundBitmap(BitmapUtils.compressBit(loadedImage,BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.family_ava, 100, 100)));
					organizationThread.getActivityHttp(handler, 1, organization.getId());
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					organizationThread.getActivityHttp(handler, 1, organization.getId());
				}
			});
		}
	 }
	 
	 /**动态设置布局*/
	 private void setActivity(List<ActivityInfo> liActivityInfo){
		 if (liActivityInfo !=null && liActivityInfo.size() > 0) {
			// At most three rows are shown: a list of 5 gives 3 rows, a list of 2 gives 2.
			int num = 3;
			if (liActivityInfo.size() < num) {
				num = liActivityInfo.size();
			}
			for (int i = 0; i < num; i++) {
				final ActivityInfo info = liActivityInfo.get(i);
				// Each row is inflated without a parent and appended to the field container
				// this.organ_act_layout; the local organ_act_layout below is the row's own
				// clickable area.
				View view = getLayoutInflater().inflate(R.layout.organization_activity, null);
				LinearLayout organ_act_layout = (LinearLayout)view.findViewById(R.id.organ_act_layout);
				TextView organ_actname = (TextView)view.findViewById(R.id.organ_actname);
				organ_actname.setText(info.getName());
				TextView organ_actsyn = (TextView)view.findViewById(R.id.organ_actsyn);
				// The second line of each row shows the organization's name rather than text from
				// the activity.
				organ_actsyn.setText(organization.getName());
				TextView organ_acttime = (TextView)view.findViewById(R.id.organ_acttime);
				organ_acttime.setText(info.getCreated_at());
				organ_act_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(OrganizationActivity.this,ActivityDetailActivity.class);
						intent.putExtra("activity", info);
						startActivity(intent);
					}
				});
				ImageView organ_activity_img = (ImageView)view.findViewById(R.id.organ_activity_img);
				// All rows share the same organ_actvitity bitmap.
				organ_activity_img.setImageBitmap(organ_actvitity);
				this.organ_act_layout.addView(view);
			}
		}else {
			// With no activities, the all-activities row stops responding, its first child gets
			// the empty text and its second child is hidden; this assumes the layout's children
			// are a TextView followed by an ImageView.
			organ_allact_layout.setClickable(false);
			((TextView)organ_allact_layout.getChildAt(0)).setText("没有活动哦！");
			((ImageView)organ_allact_layout.getChildAt(1)).setVisibility(View.INVISIBLE);
		}
	 }

	private void click() {
		organdetail_back.setOnClickListener(this);
		organ_allact_layout.setOnClickListener(this);
		organdetail_like.setOnClickListener(this);
		organdetail_share.setOnClickListener(this);
		organ_map.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == organdetail_back) {
			finish();
		}else if (v == organ_allact_layout) {
			Intent intent = new Intent(OrganizationActivity.this,OrganActivityActivity.class);
			intent.putExtra("organization", organization);
			// The thumbnail is passed as an intent extra so the next screen shows the same image.
			intent.putExtra("bitmap",organ_actvitity);
			startActivity(intent);
		}else if(v == organdetail_like){//关注
			// Guests are sent to login and no follow request is made.
			if (!Family.getInstance().isLogin()) {
				Intent intent = new Intent(OrganizationActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			MyApplication.executorService.submit(new Runnable() {
				
				@Override
				public void run() {
					JSONObject param = DataSplice.organ_follow(organization.getId(),Family.getInstance().getId());
					String data = HttpUtils.getDataForPost(Constants.HTTPURLV1, param);
					JSONObject object = Utils.string2JsonObject(data);
					// Success is judged only by retcode 0; the handler then switches the icon and
					// disables further taps.
					if (object != null && object.optInt("retcode") == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}else {
						ErrorCode.judge(handler, object);
					}
					
				}
			});
		} else if (v == organdetail_share) {//分享

		} else if (v == organ_map) {//机构地图
			// The map screen receives the current organization, which is the detailed one once
			// message 0 has arrived.
			Intent intent = new Intent(OrganizationActivity.this,OrganMapActivity.class);
			intent.putExtra("organization", organization);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base teardown and tells the helper that issues the detail and activity
		// requests to stop.
		organizationThread.stopRunnable();
	}

}
