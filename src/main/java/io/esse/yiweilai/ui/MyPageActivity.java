/*
 * Shows the personal page: a header with avatar, name and phone, and rows that open the user's
 * sub-screens. onResume rebuilds the header from the Family singleton each time the screen comes
 * back, so login changes made on other screens show up. Most row taps go through jump, which opens
 * the target only for a logged-in user and otherwise starts LoginActivity for a result. Results
 * with request code 0 come back to onActivityResult, where result code 1, which MySetActivity sets
 * after logging out, clears the stored login flag and the singleton's login state and resets the
 * header.
 */
package io.esse.yiweilai.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Family;
import io.esse.yiweilai.thread.ImageLoder;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;

public class MyPageActivity extends Activity implements View.OnClickListener{
	private RelativeLayout activity_info;
	private RelativeLayout family_info;
	private RelativeLayout childen_info;
	private RelativeLayout mywatchlist;
	private RelativeLayout feedback;
	private RelativeLayout set_layout;
	private RelativeLayout my_qrcode;
	private RelativeLayout my_aimi;
	private ImageView user_ava;
	private TextView user_name;
	private LinearLayout nickname_layout;
	private TextView my_syn;
	private TextView age;
	/**
	 * Default avatar, decoded once in initView at a requested 100x100 sample size and handed to
	 * Utils.loadImg on every resume.
	 */
	private Bitmap bit;
	/**
	 * The private "loginShare" preferences, where onActivityResult writes isLogin false on logout.
	 */
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage);
		initView();
	}
	ImageLoder imageLoder = new ImageLoder();
	private void initView(){
		// The bitmap is decoded before the views are looked up, so it is ready before onResume
		// first calls loadImg.
		bit = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.family_ava, 100, 100);
		user_ava = (ImageView) findViewById(R.id.user_ava);
		user_name = (TextView) findViewById(R.id.user_name);
		nickname_layout = (LinearLayout) findViewById(R.id.nickname_layout);
		my_syn = (TextView) findViewById(R.id.my_syn);
		// The nickname row starts hidden and is hidden again on logout, and the feedback row stays
		// hidden throughout this class.
		nickname_layout.setVisibility(View.GONE);
		age = (TextView) findViewById(R.id.age);
		childen_info = (RelativeLayout) findViewById(R.id.childen_info);
		family_info = (RelativeLayout) findViewById(R.id.family_info);
		activity_info = (RelativeLayout) findViewById(R.id.activity_info);
		mywatchlist = (RelativeLayout) findViewById(R.id.mywatchlist);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		feedback.setVisibility(View.GONE);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		my_qrcode = (RelativeLayout) findViewById(R.id.my_qrcode);
		my_aimi = (RelativeLayout) findViewById(R.id.my_aimi);
		preferences = getSharedPreferences("loginShare",MODE_PRIVATE);
		// click dereferences every view field, so it must run after all the findViewById calls
		// above.
		click();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again on each return from a launched screen, so the
		// header always follows the singleton's current state.
		if(Family.getInstance().isLogin()){
			my_syn.setVisibility(View.VISIBLE);
			my_syn.setText(Family.getInstance().getPhone());
			// A blank nickname falls back to the phone number, so a logged-in user without a
			// nickname sees the phone on both the name line and the line under it.
			if(Utils.isBlank(Family.getInstance().getNickname())){
				user_name.setText(Family.getInstance().getPhone());
			}else{
				user_name.setText(Family.getInstance().getNickname());
			}
			Utils.loadImg(user_ava,Family.getInstance().getAvatar(),bit);
		}else{
			// When logged out, the phone line is hidden, the name line becomes the log-in prompt
			// and the default avatar is shown.
			my_syn.setVisibility(View.GONE);
			user_name.setText("立即登录");
			user_ava.setImageResource(R.drawable.family_ava);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	private void click(){
		user_ava.setOnClickListener(this);
		user_name.setOnClickListener(this);
		childen_info.setOnClickListener(this);
		family_info.setOnClickListener(this);
		activity_info.setOnClickListener(this);
		mywatchlist.setOnClickListener(this);
		feedback.setOnClickListener(this);
		set_layout.setOnClickListener(this);
		my_qrcode.setOnClickListener(this);
		my_aimi.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The avatar goes through the login gate, but tapping the name only opens login when
		// logged out and does nothing otherwise.
		if(v == user_ava){
			jump(MyDataActivity.class);
		} else if(v == user_name){
			if(!Family.getInstance().isLogin()){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);	
			}
		} else if(v == childen_info){
			jump(ChildrenActivity.class);
		}else if(v == family_info){
			jump(FamilyActivity.class);
		} else if(v == activity_info){
			jump(MyActivityActivity.class);
		}else if(v == mywatchlist){
			jump(MyAttenActivity.class);
		}else if(v == feedback){
			jump(FeedBackActivity.class);
		}else if(v == set_layout){
			// Settings opens directly rather than through jump, so it can be reached while logged
			// out, and its logout result comes back to onActivityResult.
			Intent intent = new Intent(this, MySetActivity.class);
			startActivityForResult(intent, 0);	
		}else if(v == my_aimi){
			jump(AimiHomeActivity.class);
		}else if(v == my_qrcode){
			jump(MyQrCodeActivity.class);
		}
	}
	
	/**
	 * Login gate shared by the rows: a logged-in user gets the requested screen, anyone else gets
	 * LoginActivity with request code 0.
	 */
	private void jump(Class activityClass){
		if(Family.getInstance().isLogin()){
			Intent intent = new Intent(this, activityClass);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every startActivityForResult here uses request code 0. Because onActivityResult runs
		// before onResume on return, onResume still rewrites the header afterwards.
		if(requestCode == 0){
			// Result code 0 is also Activity.RESULT_CANCELED, so backing out of login lands here
			// too, and the name is updated only if the singleton says the user is logged in.
			if(resultCode == 0 && Family.getInstance().isLogin()){
				user_name.setText(Family.getInstance().getNickname());
			}else if(resultCode == 1){
				// commit writes synchronously, so the stored flag is false before this method
				// returns.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isLogin", false);
				editor.commit();
				// Clearing the id and login flag on the singleton makes later isLogin checks in
				// jump and onResume treat the user as logged out.
				Family.getInstance().setId("");
				Family.getInstance().setLogin(false);
				nickname_layout.setVisibility(View.GONE);
				user_name.setText("立即登录");
				user_ava.setImageResource(R.drawable.family_ava);
			}
		}
	}
}
