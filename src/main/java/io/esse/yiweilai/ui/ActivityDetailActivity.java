/*
 * Shows one event's details, first from a per-event SharedPreferences cache and then from the
 * network, and lets the user sign up a child, volunteer, comment, share, open the map or open the
 * organizer. Every background load reports back through the single `handler`, using `what` codes:
 * 99 for the cache, 0 for details, 1 for the user's sign status, 2 for comments, 3 for share
 * points, 4 for counts, 5 for signed-up children and 100 for countdown ticks. `setData` fills the
 * views and starts a countdown thread. The page stays in its loading state until the first tick or
 * an error message arrives. Whether sign-up or volunteering is allowed comes from the start time
 * (`isCanSign`), the counts (`judgeFull`) and the flags from message 1.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.TagAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Comment;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.entity.SignUpChild;
import io.esse.yiweilai.entity.TagEntity;
import io.esse.yiweilai.httpUtils.HttpUtils;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.myApplication.MyApplication;
import io.esse.yiweilai.thread.ActivityInFoThread;
import io.esse.yiweilai.thread.ActivityRegistationThread;
import io.esse.yiweilai.thread.CommentThread;
import io.esse.yiweilai.thread.ShareThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.DataCache;
import io.esse.yiweilai.utils.Utils;
import io.esse.yiweilai.view.FlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself acts as the dismiss listener for the modify-confirmation popup only; comment
 * photo popups get their own listener.
 */
@SuppressLint("NewApi")
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener,PopupWindow.OnDismissListener{

	private ImageView actdetail_back,actdetail_share;
	private TextView actdetail_title;
	private RelativeLayout blayout;
	private LinearLayout activitydetail,activitydetail_load,activitydetail_nd;
	private LinearLayout act_detail_aolu,act_detail_sign;
	private ImageView activityd_img;
	private TextView act_detail_name,actde_start,actde_end,actde_countdown,actde_targetc,actde_size,actde_volu,actde_org,actde_charge;
	private WebView actde_syn,actde_con;
	private RelativeLayout act_detail_or,address_layout;
	private LinearLayout  comm_layout;
	private ImageView actde_organ_img;
	private ActivityInfo activityInfo;
	private ActivityInFoThread activityInFoThread;
	private TagAdapter<TagEntity> tagAdapter;
	private CommentThread commentThread;
	private Organization organization;
	private TextView sign_num,volu_num,address_tv;
	private LinearLayout sign_layout;
	private LinearLayout activity_comm_layout,activity_sign_layout;
	private FlowLayout act_detail_tag;
	private TextView actde_remarks;
	private LinearLayout remarks_layout;
	private SharedPreferences cachePreferences;
	
	private View deleteView;
	private PopupWindow deletePop;
	private TextView delete_title;
	private LinearLayout delete,undelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initView();
		
	}
	private void initView(){
		
		// Both loader objects are kept so `onDestroy` can call `stopRunnable` on them.
		activityInFoThread = new ActivityInFoThread();
		commentThread = new CommentThread();
		
		actdetail_back=(ImageView) findViewById(R.id.actdetail_back);
		actdetail_title=(TextView) findViewById(R.id.actdetail_title);
		actdetail_share=(ImageView) findViewById(R.id.actdetail_share);
		blayout=(RelativeLayout) findViewById(R.id.blayout);
		// The content and bottom bar stay hidden and the loading panel stays visible until a
		// countdown tick (100) or an error (-1) reveals them.
		blayout.setVisibility(View.INVISIBLE);
		activitydetail=(LinearLayout) findViewById(R.id.activitydetail);
		activitydetail.setVisibility(View.GONE);
		activitydetail_load=(LinearLayout) findViewById(R.id.activitydetail_load);
		activitydetail_load.setVisibility(View.VISIBLE);
		activitydetail_nd=(LinearLayout) findViewById(R.id.activitydetail_nd);
		activitydetail_nd.setVisibility(View.GONE);
		act_detail_aolu=(LinearLayout) findViewById(R.id.act_detail_aolu);
		act_detail_sign=(LinearLayout) findViewById(R.id.act_detail_sign);
		activityd_img=(ImageView) findViewById(R.id.activityd_img);
		act_detail_name=(TextView) findViewById(R.id.act_detail_name);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		address_tv = (TextView) findViewById(R.id.actdetail_address_tv);
		comm_layout=(LinearLayout) findViewById(R.id.comm_layout);
		actde_countdown=(TextView) findViewById(R.id.actde_countdown);
		actde_start=(TextView) findViewById(R.id.actde_start);
		actde_end=(TextView) findViewById(R.id.actde_end);
		actde_targetc=(TextView) findViewById(R.id.actde_targetc);
		actde_size=(TextView) findViewById(R.id.actde_size);
		actde_volu=(TextView) findViewById(R.id.actde_volu);
		actde_org=(TextView) findViewById(R.id.actde_org);
		actde_charge=(TextView) findViewById(R.id.actde_charge);
		actde_syn=(WebView) findViewById(R.id.actde_syn);
		actde_con=(WebView) findViewById(R.id.actde_con);
		act_detail_or=(RelativeLayout) findViewById(R.id.act_detail_or);
		actde_organ_img=(ImageView) findViewById(R.id.actde_organ_img);
		sign_num=(TextView) findViewById(R.id.sign_num);
		volu_num=(TextView) findViewById(R.id.volu_num);
		remarks_layout=(LinearLayout) findViewById(R.id.remarks_layout);
		actde_remarks=(TextView) findViewById(R.id.actde_remarks);
		
		activity_comm_layout=(LinearLayout) findViewById(R.id.activity_comm_layout);
		activity_sign_layout=(LinearLayout) findViewById(R.id.activity_sign_layout);
		sign_layout=(LinearLayout) findViewById(R.id.sign_layout);
		act_detail_tag=(FlowLayout) findViewById(R.id.act_detail_tag);
		
		// The shared `deletepop` layout is reused as a yes/no prompt for changing an existing
		// registration; only the first child of each button and the title are relabeled.
		deleteView=getLayoutInflater().inflate(R.layout.deletepop, null);
		undelete=(LinearLayout) deleteView.findViewById(R.id.undelete);
		((TextView) undelete.getChildAt(0)).setText("不修改");
		delete=(LinearLayout) deleteView.findViewById(R.id.delete);
		((TextView) delete.getChildAt(0)).setText("修改");
		delete_title=(TextView) deleteView.findViewById(R.id.delete_title);
		delete_title.setText("您已经报名，是否要修改报名信息");
		// The width is four fifths of the screen: for a display width of 1080 it is 1080 - 216 =
		// 864.
		deletePop=Utils.getPopupWindow5(deleteView, this,
				Constants.displayWidth-Constants.displayWidth/5,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The intent extra must be present, because `onStart` and the click handlers read
		// `activityInfo.getId()` without a null check.
		activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activity");
		if (activityInfo != null) {
			// The cache file is named by the event id, so each event keeps its own cached detail.
			cachePreferences=getSharedPreferences(activityInfo.getId(), MODE_PRIVATE);
			//先读缓存，读完后再从网络刷新
			DataCache.getActivityDetailCache(cachePreferences, handler, 99);
		}
		
		click();
	}
	/**
	 * Cleared in `onDestroy` so the countdown loop stops once the screen is gone.
	 */
	private boolean countdownRunning=true;
	@Override
	protected void onStart() {
		super.onStart();
		//如果是登陆，就说明查看报名，志愿者信息
		if (Family.getInstance().isLogin()) {
			ActivityRegistationThread.getSignDataHttp(handler, 1, activityInfo.getId());
		}else{
			commentThread.getActivityInfoCommentHttp(handler, 2, activityInfo.getId());
			activityInFoThread.getActivityNumP(handler, 4, activityInfo.getId());
			activityInFoThread.getSignUpChild(handler, 5, activityInfo.getId());
		}
	}
	
	private void click(){
		act_detail_aolu.setOnClickListener(this);
		act_detail_sign.setOnClickListener(this);
		comm_layout.setOnClickListener(this);
		actdetail_back.setOnClickListener(this);
		actdetail_share.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		act_detail_or.setOnClickListener(this);
		sign_layout.setOnClickListener(this);
		
		undelete.setOnClickListener(this);
		delete.setOnClickListener(this);
		deletePop.setOnDismissListener(this);
	}
	/**
	 * Runs for both the cached and the network copy, so it resets every view it touches instead of
	 * appending to them.
	 */
	private void setData(ActivityInfo activityInfo){
		if (activityInfo != null) {
			loadImage(activityInfo);
			// The parsed start time is read by the countdown `runnable`, which is started right
			// after.
			time = Utils.ParseDate(activityInfo.getBegin_datetime(), "yyyy-MM-dd HH:mm");
			new Thread(runnable).start();
			act_detail_name.setText(activityInfo.getName());
			actde_start.setText(activityInfo.getBegin_datetime());
			actde_end.setText(activityInfo.getEnd_datetime());
			actde_targetc.setText(activityInfo.getTarget_child()+"岁");
			actde_size.setText(activityInfo.getSize()+"人");
			actde_volu.setText(activityInfo.getVolunteer_number()+"人");
			actde_org.setText(activityInfo.getOrganization());
			organization = new Organization();
			organization.setId(activityInfo.getOrganization_id());
			address_tv.setText(activityInfo.getAddress());
			
			String remarks = activityInfo.getRemarks();
			if (Utils.isBlank(remarks)) {
				remarks_layout.setVisibility(View.GONE);
			}else{
				remarks_layout.setVisibility(View.VISIBLE);
				actde_remarks.setText(remarks);
			}
			// Zero or NaN shows the free label. Any other value is truncated to whole units, so
			// 12.5 displays as "12元".
			if (activityInfo.getCharge()==0||Double.isNaN(activityInfo.getCharge())) {
				actde_charge.setText("免费");
			}else{
				actde_charge.setText((int)activityInfo.getCharge()+"元");
			}
			String head="<meta charset=\"utf-8\"/>"
					+"<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no, minimal-ui\" name=\"viewport\"/>"
					+"<style type=\"text/css\"> p {font-style:italic; background-color:rgb(239,242,247); padding:0 0;margin:0;color:#303030;font-family:helvetica,Arial,\"Hiragino Sans GB\",\"Microsoft YaHei\",simsun;font-size:18px!;line-height:1.5em}</style><p>";
			actde_syn.getSettings().setDefaultTextEncodingName("UTF-8");
			// Clearing cache and history before each load keeps a second call, after the cached
			// render, from showing stale summary content.
			actde_syn.clearCache(true);	
			actde_syn.clearHistory();
			actde_syn.getSettings().setJavaScriptEnabled(true);
			actde_syn.getSettings().setBuiltInZoomControls(false);
			actde_syn.getSettings().setSupportZoom(false);
			actde_syn.getSettings().setDisplayZoomControls(false);
			String syn=head+activityInfo.getSummary()+"</p>";
			actde_syn.loadDataWithBaseURL(null, syn, "text/html", "UTF-8", null);
			// With no tags, a single placeholder tag is stored back into `activityInfo` so the
			// flow layout never renders empty.
			if (activityInfo.getTags()!=null&&activityInfo.getTags().size()>0) {
			}else{
				List<TagEntity> list = new ArrayList<TagEntity>();
				TagEntity tagEntity = new TagEntity();
				tagEntity.setName("暂无标签");
				list.add(tagEntity);
				activityInfo.setTags(list);
			}
			tagAdapter = new TagAdapter<TagEntity>(mContext);
			act_detail_tag.setAdapter(tagAdapter);
			tagAdapter.onlyAddAll(activityInfo.getTags());
			// Content that starts with "http" is treated as a URL and downloaded on the shared
			// executor. Anything else is treated as HTML already. Both paths end in
			// `contentHandler` on the main thread.
			if (Utils.isNotBlank(activityInfo.getContent())) {
				if (activityInfo.getContent().startsWith("http")) {
					MyApplication.executorService.submit(new Runnable() {
						@Override
						public void run() {
							String data = HttpUtils.getDataForGet(activityInfo.getContent());
							contentHandler.sendMessage(contentHandler.obtainMessage(0, data));
						}
					});
				}else{
					contentHandler.sendMessage(contentHandler.obtainMessage(0, activityInfo.getContent()));
				}
			}
		}
	}
	/**
	 * Nothing is requested when the poster is blank; the image view keeps whatever it had.
	 */
	private void loadImage(ActivityInfo activityInfo) {
		if (!Utils.isBlank(activityInfo.getPoster())) {
			ImageLoader.getInstance().displayImage(activityInfo.getPoster(), activityd_img, ImageLoaderOptions.options_330_32, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view,final Bitmap loadedImage) {
					// The downloaded poster is rescaled to screen width by two thirds of it, for
					// example 1080 by 720, before display.
					Bitmap afterCompression=BitmapUtils.bitmapCompress(loadedImage, Constants.displayWidth,Constants.displayWidth*2/3);
					activityd_img.setImageBitmap(afterCompression);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
	}
	@Override
	public void onClick(View v) {
		if (v==actdetail_back) {
			finish();
		}else if (v==actdetail_share) {
			// Turns on the share library's log and toast tips and gives it a title-less loading
			// dialog, then opens the share board; the platform pick lands in `shareBoardlistener`.
			Log.LOG=true;
			Config.IsToastTip=true;
			Dialog dialog =new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win= dialog.getWindow();
			win.setBackgroundDrawable(new BitmapDrawable());
			dialog.setContentView(getLayoutInflater().inflate(R.layout.loadpop,null));
			Config.dialog=dialog;
			new ShareAction(this).setDisplayList(MyApplication.displaylist).setShareboardclickCallback(shareBoardlistener).open();
		}else if (v==act_detail_sign) {
			// Both buttons ignore taps until a countdown tick has set `isCanSign`, and again after
			// the event has started.
			if (isCanSign) {
				if (signend) {
					Utils.showToast(mContext, "报名人数已满，不能在报名了。");
				}else{
					if (!Family.getInstance().isLogin()) {
						Intent intent = new Intent(this,LoginActivity.class);
						startActivity(intent);
					}else{
						if (isSignIn) {
							Utils.showToast(this, "您已签到成功，不能再修改信息");
						}else{
							// An existing participant registration, alone or together with a
							// volunteer one, prompts to modify it with `isChangeSign` true. A user
							// who is only a volunteer, or has no registration, goes straight to a
							// fresh sign-up form.
							if ((isSignUp&&!signed_up_vol)||isAll) {
								isChangeSign = true;
								Utils.showPop(deletePop, this, R.layout.activity_detail);
							}else{
								Intent intent = new Intent(this,SignUpActivity.class);
								intent.putExtra("activity", activityInfo);
								startActivity(intent);
							}
						}
					}
				}
			}
		}else if (v==act_detail_aolu) {
			if (isCanSign) {
				if (voluend) {
					Utils.showToast(mContext, "志愿者人数已满，不能在申请了。");
				}else{
					if (!Family.getInstance().isLogin()) {
						Intent intent = new Intent(this,LoginActivity.class);
						startActivity(intent);
					}else{
						if (signed_in_vol) {
							Utils.showToast(this, "您已签到成功，不能再修改信息");
						}else{
							// This mirrors the sign-up branch: an existing volunteer registration,
							// alone or with a participant one, prompts with `isChangeSign` false;
							// otherwise a fresh volunteer form opens.
							if ((!isSignUp&&signed_up_vol)||isAll) {
								isChangeSign = false;
								Utils.showPop(deletePop, this, R.layout.activity_detail);
							}else{
								Intent intent = new Intent(this,VolunteerActivity.class);
								intent.putExtra("activity", activityInfo);
								startActivity(intent);
							}
						}
					}
				}
			}
		}else if (v==comm_layout) {
			Intent intent =new Intent(this, CommActivity.class);
			intent.putExtra("activityinfo", activityInfo);
			startActivity(intent);
		}else if (v==address_layout) {
			Intent intent =new Intent(this, ActMapActivity.class);
			intent.putExtra("activityInfo", activityInfo);
			startActivity(intent);
		}else if (v==act_detail_or) {
			Intent intent =new Intent(this, OrganizationActivity.class);
			intent.putExtra("organ", organization);
			startActivity(intent);
		}else if (v==undelete) {
			Utils.disPop(deletePop);
		}else if(v==delete){
			Utils.disPop(deletePop);
			if (isChangeSign) {
				Intent intent = new Intent(this,SignUpActivity.class);
				intent.putExtra("jsonString", jsonObject.toString());
				intent.putExtra("activity", activityInfo);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,VolunteerActivity.class);
				intent.putExtra("jsonString", jsonObject.toString());
				intent.putExtra("activity", activityInfo);
				startActivity(intent);
			}
		}else if (v==sign_layout) {
			Intent intent =new Intent(mContext, SignUpChildActivity.class);
			intent.putExtra("activityId", activityInfo.getId());
			startActivity(intent);
		}
	}
	/**
	 * The four flags and `jsonObject` come from the first record of message 1 and stay false or
	 * null for guests or when that record is empty.
	 */
	private boolean isSignUp=false,isSignIn=false,signed_up_vol=false,signed_in_vol=false;
	private JSONObject jsonObject;
	private boolean isChangeSign=true,isAll = false;
	/**
	 * At most three children are listed; with five entries only the first three show, and the
	 * footer turns into a link to the full list.
	 */
	private void setSignChild(final List<SignUpChild> list){
		if (list != null && list.size() >0) {
			activity_sign_layout.removeAllViews();
			int size=3;
			if (list.size()<3) {
				size=list.size();
			}
			for (int i = 0; i < size; i++) {
				SignUpChild signUpChild = list.get(i);
				View view = getLayoutInflater().inflate(R.layout.signup_child_item, null);
				TextView act_comm_time = (TextView) view.findViewById(R.id.act_comm_time);
				TextView act_comm_name = (TextView) view.findViewById(R.id.act_comm_name);
				act_comm_name.setText(signUpChild.getChildName());
				// Only the first 10 characters of the sign-up time are shown when it is at least
				// that long; shorter values are shown whole.
				if (signUpChild.getSigned_time().length()>=10) {
					act_comm_time.setText("报名时间: "+signUpChild.getSigned_time().substring(0, 10));
				}else{
					act_comm_time.setText("报名时间: "+signUpChild.getSigned_time());
				}
				activity_sign_layout.addView(view);
			}
			((TextView)sign_layout.getChildAt(0)).setText("查看全部报名孩子");
			sign_layout.setClickable(true);
		}else{
			((TextView)sign_layout.getChildAt(0)).setText("还没有人报名哦");
			sign_layout.setClickable(false);
		}
		
	}
	
	private int height;
	private int width;
	private Bitmap bitAva;
	private PopupWindow popupWindow;
	private ImageView comm_img;
	/**
	 * Only the first two comments are drawn. Each photo gets a thumbnail that opens an enlarged
	 * copy in one shared popup.
	 */
	private void addCommentView(List<Comment> list){
		if (list != null && list.size()>0) {
			bitAva= BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.comm_ava, 100, 100);
			// Thumbnail size comes from the screen width: for 1080, width = 1080/5 - 20 = 196 and
			// height = (int)(196/1.5) = 130.
			width=Constants.displayWidth/5-10*2;
			height=(int)(width/1.5);
			View v = getLayoutInflater().inflate(R.layout.comment_img, null);
			popupWindow = Utils.getPopupWindow4(v, this);
			comm_img = (ImageView) v.findViewById(R.id.comm_img);
			int size=2;
			if (list.size()<2) {
				size=list.size();
			}
			activity_comm_layout.removeAllViews();
			for (int i = 0; i < size; i++) {
				Comment comment = list.get(i);
				View view=getLayoutInflater().inflate(R.layout.comm_item, null);
				ImageView act_comm_ava=(ImageView) view.findViewById(R.id.act_comm_ava);
				Utils.loadImg(act_comm_ava, comment.getFamily_avatar(),bitAva);
				TextView act_comm_name=(TextView) view.findViewById(R.id.act_comm_name);
				act_comm_name.setText(comment.getFamily_name());
				TextView act_comm_time=(TextView) view.findViewById(R.id.act_comm_time);
				act_comm_time.setText(comment.getCreated_at());
				TextView act_comm_content=(TextView) view.findViewById(R.id.act_comm_content);
				act_comm_content.setText(comment.getComment());
				LinearLayout act_comm_item_imglayout=(LinearLayout) view.findViewById(R.id.act_comm_item_imglayout);
				final List<String> photos = comment.getPhotos();
				for (int n = 0; photos != null && n < photos.size(); n++) {
					// The image view is added right away but only gets its size, padding and click
					// handler once its bitmap loads, so a failed photo leaves an empty unsized
					// view.
					final ImageView imageView=new ImageView(this);
					ImageLoader.getInstance().displayImage(photos.get(n), imageView, null, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {}
						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
						@Override
						public void onLoadingComplete(String imageUri, View view,final Bitmap loadedImage) {
							if (loadedImage!=null) {
								LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width, height);
								imageView.setLayoutParams(lp);
								imageView.setPadding(0, 15, 30, 15);
								imageView.setImageBitmap(loadedImage);
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										comm_img.setImageBitmap(loadedImage);
										Utils.showPop(popupWindow, ActivityDetailActivity.this, R.layout.activity_detail);
									}
								});
								// Reinstalled on every successful load; each time it restores full
								// window opacity when the enlarged photo is closed.
								popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
										WindowManager.LayoutParams lp = getWindow().getAttributes();
								    	lp.alpha = 1f;
								    	getWindow().setAttributes(lp);
									}
								});
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {}
					});
					act_comm_item_imglayout.addView(imageView);
				}
				activity_comm_layout.addView(view);
			}
		}else{
			((TextView) comm_layout.getChildAt(0)).setText("去评论");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInFoThread.stopRunnable();
		commentThread.stopRunnable();
		countdownRunning=false;
	}
	/**
	 * Posts the countdown text as message 100 about every 950 ms and stops after posting the text
	 * "已经开始" or when `countdownRunning` is cleared.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			boolean isNotOpen=true;
			while (isNotOpen&&countdownRunning) {
				String t = Utils.DateToChineseString(time);
				handler.sendMessage(handler.obtainMessage(100, t));
				if (t.equals("已经开始")) {
					isNotOpen = false;
				}
				try {
					Thread.sleep(950);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
		}
	};
	Date time = new Date();//活动开始时间
	/**
	 * Created on the main thread, so the WebView is always touched on the UI thread even when the
	 * content was downloaded on the executor.
	 */
	Handler contentHandler = new Handler(){
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void handleMessage(android.os.Message msg) {
			String con = (String) msg.obj;
			actde_con.getSettings().setDefaultTextEncodingName("UTF-8");
			actde_con.clearCache(true);
			actde_con.clearHistory();
			actde_con.getSettings().setJavaScriptEnabled(true);
			actde_con.getSettings().setBuiltInZoomControls(false);
			actde_con.getSettings().setSupportZoom(false);
			actde_con.getSettings().setDisplayZoomControls(false);
			actde_con.loadDataWithBaseURL(null, con, "text/html", "UTF-8", null);
			// The resolved HTML replaces the URL in `activityInfo` before caching, so the next
			// cached render can skip the download.
			activityInfo.setContent(con);
			DataCache.activityDetailCache(cachePreferences, activityInfo);
		};
	};
	
	Handler handler = new BaseHandler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Error replies still reveal the page. The "活动不存在" text swaps in the no-data panel and
			// hides sharing.
			if (msg.what==-1) {
				activitydetail_load.setVisibility(View.GONE);
				activitydetail.setVisibility(View.VISIBLE);
				blayout.setVisibility(View.VISIBLE);
				if (msg.obj!=null&&msg.obj instanceof String) {
					if ("活动不存在".equals(msg.obj)) {
						actdetail_share.setVisibility(View.INVISIBLE);
						activitydetail_nd.setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.no_data_tv)).setText("抱歉，该活动不存在哦");
					}
				}
			}else if (msg.what==0) {
				if (msg.obj!=null) {
					// Fresh details replace the cached object, and fullness is checked again
					// because the counts from message 4 may already have arrived.
					activityInfo=(ActivityInfo) msg.obj;
					setData((ActivityInfo)msg.obj);
					judgeFull();
				}
			}else if (msg.what==1) {
				if (msg.obj!=null) {
					JSONArray jsonArray = ((JSONObject)msg.obj).optJSONArray("retbody");
					
					// Only a non-empty first record counts; otherwise the flags keep their
					// defaults and the button labels stay unchanged.
					if (jsonArray!=null&&jsonArray.length()!=0&&jsonArray.optJSONObject(0).length()!=0) {
						jsonObject = jsonArray.optJSONObject(0);
						isSignUp = jsonObject.optBoolean("signed_up");
						isSignIn = jsonObject.optBoolean("signed_in");
						signed_up_vol = jsonObject.optBoolean("signed_up_vol");
						signed_in_vol = jsonObject.optBoolean("signed_in_vol");
						// `isAll` marks a user registered both ways; with it, either button opens
						// the modify prompt.
						if (signed_up_vol&&isSignUp) {
							isAll=true;
							((TextView)act_detail_aolu.getChildAt(0)).setText("已志愿");
							((TextView)act_detail_sign.getChildAt(0)).setText("已报名");
						}else if (signed_up_vol&&!isSignUp) {
							isAll=false;
							((TextView)act_detail_aolu.getChildAt(0)).setText("已志愿");
						}else if (!signed_up_vol&&isSignUp) {
							isAll=false;
							((TextView)act_detail_sign.getChildAt(0)).setText("已报名");
						}
					}
					activityInFoThread.getActivityNumP(handler, 4, activityInfo.getId());
				}
				commentThread.getActivityInfoCommentHttp(handler, 2, activityInfo.getId());
				activityInFoThread.getActivityNumP(handler, 4, activityInfo.getId());
				activityInFoThread.getSignUpChild(handler, 5, activityInfo.getId());
			}else if (msg.what==2) {
				if (msg.obj!=null) {
					@SuppressWarnings("unchecked")
					List<Comment> list = (List<Comment>) msg.obj;
					addCommentView(list);
				}
			}else if (msg.what==3) {
				if (msg.obj!=null) {
					JSONObject jsonObject = ((JSONObject)msg.obj).optJSONObject("retbody");
					// The share reward reply only updates the points stored on the shared `Family`
					// instance.
					Family.getInstance().setWanbi_points(jsonObject.optInt("family_wanbi_points"));
				}
			}else if (msg.what==4) {
				if (msg.obj!=null) {
					JSONObject object = ((JSONObject)msg.obj).optJSONObject("retbody");
					if (object!=null) {
						// Counts are stored in fields so `judgeFull` can use them again when
						// details arrive later.
						sign = object.optInt("act_sign_up_cnt");
						volu = object.optInt("act_signup_vol_cnt");
							sign_num.setText("已报名："+sign+"人");
							volu_num.setText("已志愿："+volu+"人");
							judgeFull();
					}
				}
			}else if (msg.what==5) {
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<SignUpChild> list = (List<SignUpChild>)msg.obj;
					setSignChild(list);
				}
			}else if (msg.what==100) {
				if (msg.obj != null) {
					String t = (String) msg.obj;
					actde_countdown.setText(t);
					// After the start, both buttons turn grey and sign-up is blocked. If
					// `Utils.isEnd` reports the event as over, its text replaces the countdown.
					if ("已经开始".equals(t)) {
						act_detail_sign.setBackgroundResource(R.drawable.round_grey_button);
						act_detail_sign.setPadding(12, 12, 12, 12);
						act_detail_aolu.setBackgroundResource(R.drawable.round_grey_button);
						act_detail_aolu.setPadding(12, 12, 12, 12);
						isCanSign=false;
						String isEnd = Utils.isEnd(activityInfo.getEnd_datetime(), "yyyy-MM-dd HH:mm");
						if (isEnd.equals("已经结束")) {
							actde_countdown.setText(isEnd);
						}
					}else{
						isCanSign=true;
						// Before the start, each button is green unless `judgeFull` has marked it
						// full.
						act_detail_sign.setBackgroundResource(signend?R.drawable.round_grey_button:R.drawable.round_green_button);
						act_detail_sign.setPadding(12, 12, 12, 12);
						act_detail_aolu.setBackgroundResource(voluend?R.drawable.round_grey_button:R.drawable.round_green_button);
						act_detail_aolu.setPadding(12, 12, 12, 12);
					}
					activitydetail_load.setVisibility(View.GONE);
					activitydetail.setVisibility(View.VISIBLE);
					blayout.setVisibility(View.VISIBLE);
				}
			}else if (msg.what==99) {
				@SuppressWarnings("unchecked")
				List<ActivityInfo> list = (List<ActivityInfo>) msg.obj;
				if (list != null&&list.size()>0) {
					activityInfo = list.get(0);
					setData(activityInfo);
				}
				// Runs even when the cache was empty, in which case the event from the intent
				// supplies the id.
				activityInFoThread.getActivityDetailHttp(handler, 0, activityInfo.getId());
			}
		};
	};
	/**
	 * Stays false until the first countdown tick, so sign-up and volunteer taps do nothing while
	 * the page loads.
	 */
	private boolean isCanSign = false;//活动是否开始，开始了就不能报名和申请。
	private boolean signend = false,voluend = false;
	private int sign,volu;//已报名、已志愿人数

	/** 按活动的人数和志愿者人数判断报名、志愿是否已满；人数在详情之前到时，详情到后再判断一次 */
	private void judgeFull(){
		// A user who is already registered is never blocked, so they can still modify. For
		// example, size 20, 20 signed up and `isSignUp` false gives `signend` true and a grey
		// button. Both flags are recomputed on each call, but a button turned grey here is only
		// restored by a later countdown tick.
		signend=!isSignUp&&sign>=activityInfo.getSize();
		voluend=!signed_up_vol&&volu>=activityInfo.getVolunteer_number();
		if (signend) {
			act_detail_sign.setBackgroundResource(R.drawable.round_grey_button);
			act_detail_sign.setPadding(12, 12, 12, 12);
		}
		if (voluend) {
			act_detail_aolu.setBackgroundResource(R.drawable.round_grey_button);
			act_detail_aolu.setPadding(12, 12, 12, 12);
		}
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform arg0,SHARE_MEDIA arg1) {
			if (activityInfo==null) {
				Utils.showToast(mContext, "分享失败");
			}else{
				// Sina gets the event name with the share link appended as its text. Other
				// platforms get the summary as text, the name as title and the link as target URL.
				// All of them use the poster URL as the image.
				UMImage image=new UMImage(ActivityDetailActivity.this, activityInfo.getPoster());
				if (arg1==SHARE_MEDIA.SINA) {
					ShareAction shareAction = new ShareAction(ActivityDetailActivity.this);
					shareAction.setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withText(activityInfo.getName() + Constants.HTTP2 + Constants.ACTIVITY_SHARE + activityInfo.getId() + "/").withMedia(image).share();
				}else{
					new ShareAction(ActivityDetailActivity.this).setPlatform(arg1)
					.setCallback(umShareListener)
					.withText(activityInfo.getSummary())
					.withTitle(activityInfo.getName())
					.withTargetUrl(Constants.HTTP2 + Constants.ACTIVITY_SHARE + activityInfo.getId() + "/")
					.withMedia(image)
					.share();
				}
			}
		}
	};
	private UMShareListener umShareListener = new UMShareListener() {
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Only logged-in users report a completed share; the reply arrives as message 3.
			if (Family.getInstance().isLogin()) {
				ShareThread.shareCompleteHttp(handler, 3,activityInfo.getId());
			}
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			
		}
	};

	@Override
	public void onDismiss() {
		// Puts the window back at full opacity when the modify prompt closes, whichever button
		// closed it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.alpha = 1f;
    	getWindow().setAttributes(lp);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share library needs the activity result forwarded to finish platform logins and
		// shares.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
