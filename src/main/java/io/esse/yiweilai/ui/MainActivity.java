/*
 * Hosts five tab screens in a TabHost and runs a bottom bar of five LinearLayout buttons that
 * switch tabs and recolour themselves through setBg. Tab changes come from two paths, taps handled
 * in onClick and broadcasts caught by TabReceiver, and both pair a tag switch with the matching
 * setBg index. Back key presses are intercepted to show a confirm popup whose exit button finishes
 * the activity, and closing the popup restores the window alpha. The receiver is registered in
 * initView and unregistered in onDestroy, so the two must stay paired.
 */
package io.esse.yiweilai.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

import io.esse.yiweilai.R;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MainActivity extends TabActivity implements View.OnClickListener, PopupWindow.OnDismissListener{

	 /**
	  * Filled in initView from getTabHost; onClick and TabReceiver switch screens through it by
	  * tag string, not by position.
	  */
	 private TabHost host;
	 private LinearLayout home,lesson,news,aimi,my,delete,undelete;
	 /**
	  * Bar buttons in index order home, lesson, news, aimi, my; setBg uses these positions to pick
	  * from pressedIcons and normalIcons, so the order they are added in initView must match those
	  * arrays.
	  */
	 private List<LinearLayout> layouts = new ArrayList<LinearLayout>();
	 private PopupWindow deletePop;
     private View deleteView;
     private TextView delete_title;
     private TabReceiver tabReceiver;
	 protected void onCreate(Bundle savedInstanceState) {
		    
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_main);
	        // Runs before initView because the popup width there is computed from
	        // Constants.displayWidth.
	        Constants.init(this);
	        initView();
	        UmengUpdateAgent.update(this); 
	        UmengUpdateAgent.setUpdateCheckConfig(false);
	        
	 }
	    
	 private void initView() {
		
		    host = getTabHost();
		    // These tags are the strings that onClick and TabReceiver pass to setCurrentTabByTag;
		    // the tab order here differs from the bar order in layouts, so only the tags tie a
		    // button to its screen.
		    host.addTab(host.newTabSpec("home")
		        .setIndicator("homePage")
		        .setContent(new Intent(this, HomePageActivity.class)));
		    host.addTab(host.newTabSpec("mypage")
		        .setIndicator("mypagePage")
		        .setContent(new Intent(this, MyPageActivity.class)));
		    host.addTab(host.newTabSpec("activity")
		            .setIndicator("activityPage")
		            .setContent(new Intent(this, ActivityActivity.class)));
		    host.addTab(host.newTabSpec("news")
		            .setIndicator("newsPage")
		            .setContent(new Intent(this,ArticleActivity.class)));
		    host.addTab(host.newTabSpec("aimi")
		            .setIndicator("aimiPage")
		            .setContent(new Intent(this,AimiActivity.class)));
	        
	        home = (LinearLayout) findViewById(R.id.home);
	        layouts.add(home);
	        deleteView = getLayoutInflater().inflate(R.layout.deletepop, null);
	        delete_title = (TextView) deleteView.findViewById(R.id.delete_title);
	        delete_title.setText("确定要退出吗？");
	        undelete = (LinearLayout) deleteView.findViewById(R.id.undelete);
	        delete = (LinearLayout) deleteView.findViewById(R.id.delete);
	        ((TextView)delete.getChildAt(0)).setText("退出");
	        ((TextView)undelete.getChildAt(0)).setText("再看看");
	        // Popup width is four fifths of the screen by integer math, e.g. 1080 - 1080/5 = 1080
	        // - 216 = 864 pixels; height wraps its content.
	        deletePop = Utils.getPopupWindow5(deleteView, MainActivity.this, Constants.displayWidth - Constants.displayWidth/5, ViewGroup.LayoutParams.WRAP_CONTENT);
	        tabReceiver = new TabReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Constants.HOMEACTTAB);
	        intentFilter.addAction(Constants.HOMENEWTAB);
	        intentFilter.addAction(Constants.HOMEAIMITAB);
	        intentFilter.addAction(Constants.HOMEMYTAB);
	        // Only the four non-home tabs can be selected by broadcast.
	        registerReceiver(tabReceiver, intentFilter);
	        
	        lesson = (LinearLayout) findViewById(R.id.lesson);
	        layouts.add(lesson);
	        news = (LinearLayout) findViewById(R.id.news);
	        layouts.add(news);
	    	aimi = (LinearLayout) findViewById(R.id.aimi);
	    	layouts.add(aimi);
	    	my = (LinearLayout) findViewById(R.id.my);

	    	layouts.add(my);
	    	// Listeners are attached only after every field they reference has been assigned
	    	// above.
	    	click();
	    	
	    	
	}

	private void click() {
		home.setOnClickListener(this);
		lesson.setOnClickListener(this);
		news.setOnClickListener(this);
		my.setOnClickListener(this);
		aimi.setOnClickListener(this);
		undelete.setOnClickListener(this);
		delete.setOnClickListener(this);
		deletePop.setOnDismissListener(this);
		
	}
	
	private int[] pressedIcons = (new int[]{R.drawable.icon_01_p,R.drawable.icon_02_p,R.drawable.icon_03_p,
			R.drawable.icon_04_p,R.drawable.icon_05_p});
	private int[] normalIcons = (new int[]{R.drawable.icon_01,R.drawable.icon_02,R.drawable.icon_03,
			R.drawable.icon_04_f,R.drawable.icon_05});
	
	public void onClick(View view){
		
		// Each button sets its own highlight index plus its tab tag; the index follows layouts
		// order, so my is 4 even though mypage is the second tab added.
		if (view == home) {
			setBg(0);
			host.setCurrentTabByTag("home");
		} else if (view == lesson) {
			setBg(1);
			host.setCurrentTabByTag("activity");
		} else if (view == news) {
			setBg(2);
			host.setCurrentTabByTag("news");
		} else if (view == my) {
			host.setCurrentTabByTag("mypage");
			setBg(4);
		} else if ( view == aimi) {
			host.setCurrentTabByTag("aimi");
			setBg(3);
		} else if ( view== undelete ){
			Utils.disPop(deletePop);
		} else if ( view == delete ) {
		    // The popup is dismissed before finish so it is not left showing on a finishing
		    // activity.
		    Utils.disPop(deletePop);
		    finish();
		}
		
	}
	
	/**
	 * Highlights at most one button: the one at postion gets its pressed icon and the opaque
	 * highlight text colour, and the rest get normal ones. Each layout must hold an ImageView as
	 * child 0 and a TextView as child 1. A postion outside 0..4 leaves every button normal, since
	 * no index matches.
	 */
	public void setBg(int postion){
		
		for(int i =0 ; i < layouts.size() ; i++ ){
			if ( i == postion ) {
			    ((ImageView)layouts.get(i).getChildAt(0)).setImageResource(pressedIcons[i]);
			    ((TextView)layouts.get(i).getChildAt(1)).setTextColor(0xff6fb82c);
			} else {
				((ImageView)layouts.get(i).getChildAt(0)).setImageResource(normalIcons[i]);
				((TextView)layouts.get(i).getChildAt(1)).setTextColor(0xff6d6d6e);
			}
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(tabReceiver);
	}
	
	/**
	 * Non-static inner class so it can reach host and setBg; a null intent, or an action outside
	 * the four registered ones, changes nothing.
	 */
	class TabReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if ( arg1 != null ) {
			    String action = arg1.getAction();
			    if ( Constants.HOMEACTTAB.equals(action)) {
			        setBg(1);
		            host.setCurrentTabByTag("activity");
			    } else if ( Constants.HOMEAIMITAB.equals(action)) {
			        host.setCurrentTabByTag("aimi");
				    setBg(3);
			    } else if ( Constants.HOMENEWTAB.equals(action)) {
			        setBg(2);
		            host.setCurrentTabByTag("news");
			    } else if (Constants.HOMEMYTAB.equals(action)) {
			        host.setCurrentTabByTag("mypage");
			        setBg(4);
			    }
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here too, so the default back handling does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);

	}

	// Back press asks for confirmation before leaving
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean hadled = false;
		// Only the down event opens the popup; the matching up event still goes through the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Utils.showPop(deletePop, this, R.layout.activity_main);
			hadled = true;
		} else {
			hadled = super.dispatchKeyEvent(event);
		}
		return hadled;
	}

	@Override
	public void onDismiss() {
	     // Resets window alpha to 1.0, so any dimming applied while the popup was shown is undone
	     // however it was closed.
	     WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = 1.0f;
	    getWindow().setAttributes(lp);
	}
	
}
