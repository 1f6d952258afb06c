/*
 * Shows a swipeable list of children loaded through ChildrenThread, and fetches it again each time
 * the activity starts. Responses reach the handler as message what 0 (the list) or what 1 (a
 * delete reply). The handler hides the loading views, refills the shared list, and creates the
 * adapter only once, later just notifying it. A long press, or the second swipe item, stores the
 * row in children and shows the delete popup; its delete button then sends the request for that
 * stored child. A reply with retcode 0 shows the loading popup again and reloads the list.
 */
package io.esse.yiweilai.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.adapter.ChildrenAdapter;
import io.esse.yiweilai.constants.Constants;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.thread.ChildrenThread;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChildrenActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener,PopupWindow.OnDismissListener{

	
	
	private ImageView left_img, right_img;
	private TextView title_img;
	
	private ChildrenAdapter adapter;
	/**
	 * The adapter holds this same list object, so the handler clears and refills it in place
	 * rather than replacing it, and notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<Children> list = new ArrayList<Children>();

	private LinearLayout childrenlist_load;//正在加载图标
	private SwipeMenuListView children_lv;//列表
	private LinearLayout childrenlist_nd;//没有数据提示图标
	private TextView no_data_tv;//没有数据提示
	
	
	private View deleteView;
	private PopupWindow deletePop;
	private LinearLayout undelete,delete;
	/**
	 * The child picked for deletion. It is set by a long press or by the swipe delete item before
	 * the popup opens, and the popup's delete button reads it.
	 */
	private Children children;
	
	private ChildrenThread childrenThread;

	// 接收处理消息
	Handler handler = new BaseHandler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply first dismisses the loading popup and resets the three views so the list
			// is visible. The no-data view is switched back on below only when there is nothing to
			// show.
			Utils.disPop(loadPop);
			childrenlist_load.setVisibility(View.GONE);
			childrenlist_nd.setVisibility(View.GONE);
			children_lv.setVisibility(View.VISIBLE);
			if (msg.what == 0) {
				if (msg.obj != null) {
					list.clear();
					// This unchecked cast depends on getData's request code 0 bringing back a
					// List<Children>.
					list.addAll((List<Children>) msg.obj);
					
					if(list.size()>0){
						
					}else{
						childrenlist_nd.setVisibility(View.VISIBLE);
						no_data_tv.setText("\u6CA1\u6709\u5B69\u5B50\u54E6\uFF0C\u5FEB\u53BB\u6DFB\u52A0\u5427\uFF01");
					}
					
					// The adapter is built on the first non-null reply; later replies reuse it
					// against the refilled list.
					if(adapter==null){
						adapter = new ChildrenAdapter(ChildrenActivity.this, list);
						children_lv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					childrenlist_nd.setVisibility(View.VISIBLE);
					no_data_tv.setText("\u6CA1\u6709\u5B69\u5B50\u54E6\uFF0C\u5FEB\u53BB\u6DFB\u52A0\u5427\uFF01");
				}
			}else if(msg.what == 1){
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					// Only retcode 0 counts as success; any other code leaves the list as it was
					// and shows no message.
					if(json.optInt("retcode") == 0){
						Utils.showToast(ChildrenActivity.this, "\u5220\u9664\u6210\u529F");
						// The loading popup is shown again because the what 0 reply from the
						// getData call below dismisses it at the top of handleMessage.
						loadPop.showAtLocation(getLayoutInflater()
								.inflate(R.layout.children, null), Gravity.CENTER,
								0, 0);
						getData();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.children);
		initView();
	}

	private void initView() {
		
		childrenThread = new ChildrenThread();
		
		
		left_img = (ImageView)findViewById(R.id.left_img);
		left_img.setImageResource(R.drawable.ic_arrow_back_orange_n);
		title_img = (TextView)findViewById(R.id.title_img);
		title_img.setText("\u5B69\u5B50\u5217\u8868");
		right_img = (ImageView)findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.title_add);
		
		children_lv = (SwipeMenuListView)findViewById(R.id.children_lv);
		childrenlist_load = (LinearLayout)findViewById(R.id.childrenlist_load);
		childrenlist_nd = (LinearLayout)findViewById(R.id.childrenlist_nd);
		no_data_tv = (TextView)findViewById(R.id.no_data_tv);
		
		
		deleteView = getLayoutInflater().inflate(R.layout.deletepop, null);
		undelete = (LinearLayout)deleteView.findViewById(R.id.undelete);
		delete = (LinearLayout)deleteView.findViewById(R.id.delete);
		// The popup is four fifths of the screen width; for example, a displayWidth of 1080 gives
		// 1080 - 216 = 864 px.
		deletePop = Utils.getPopupWindow5(deleteView, this, Constants.displayWidth - (Constants.displayWidth / 5), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		click();
		addMenu();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Fetching here rather than in onCreate means the list reloads whenever the user comes
		// back from the add, edit or detail screens.
		getData();
	}
	
	private void getData(){
		// Request code 0 makes the reply arrive in the handler's what 0 branch.
		childrenThread.getChildrenHttp(handler, 0);
	}
	
	private void click(){
		left_img.setOnClickListener(this);
		right_img.setOnClickListener(this);
		
		children_lv.setOnItemClickListener(this);
		children_lv.setOnItemLongClickListener(this);
		
		undelete.setOnClickListener(this);
		delete.setOnClickListener(this);
		deletePop.setOnDismissListener(this);
	}
	private void addMenu(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// The library calls this to build each row's menu: two 90 dp items, edit first and
			// delete second. This order must match the index switch in the menu click listener
			// below.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(50,169,
						225)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("\u4FEE\u6539");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
						63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("\u5220\u9664");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		children_lv.setMenuCreator(creator);
		
		children_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// The index follows the order in which create added the items: 0 is edit, 1 is
				// delete.
				switch (index) {
				case 0:
					Intent moidfyIntent = new Intent(ChildrenActivity.this,ChangeChDataActivity.class);
					if(list!=null){
						posi = position;
						moidfyIntent.putExtra("children", list.get(position));
					}
					startActivityForResult(moidfyIntent, 0);
					break;
				case 1:
					if(list!=null){
						// This follows the same path as a long press: store the row's child, then
						// ask for confirmation in the popup.
						children = list.get(position);
						if(children!=null){
							Utils.showPop(deletePop, ChildrenActivity.this, R.layout.children);
						}
					}
					break;
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row's item is taken from the adapter and passed to the detail screen as the
		// "children" extra, which that screen reads with getSerializableExtra.
		Children children = (Children) arg0.getAdapter().getItem(arg2);
		if(children!=null){
			Intent intent = new Intent(this, ChildrenDetailActivity.class);
			intent.putExtra("children", children);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == left_img){
			finish();
		}else if(v == right_img){
			Intent intent = new Intent(this, AddChildrenActivity.class);
			startActivityForResult(intent, 0);
		}else if(v == undelete){
			Utils.disPop(deletePop);
		}else if(v == delete){
			Utils.disPop(deletePop);
			Utils.showToast(this, "\u6B63\u5728\u5220\u9664");
			loadPop.showAtLocation(getLayoutInflater()
					.inflate(R.layout.children, null), Gravity.CENTER,
					0, 0);
			// Uses the child stored by the long press or the swipe item. Request code 1 routes the
			// reply to the handler's what 1 branch.
			childrenThread.deleteChildrenHttp(handler, children.getId(), 1);
		}
	}

	/**
	 * Scales by screen density and truncates to an int; for example, 90 dp at density 3.0 gives
	 * 270 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(isGet){
			// Index just past the last visible row; for example, first 5 plus 10 visible gives 15,
			// which equals a total of 15, so the bottom has been reached and isGet is cleared.
			int lastInScreen = firstVisibleItem + visibleItemCount;  
	        if (lastInScreen >= totalItemCount) {
	        	isGet = false;
	        }
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	private int posi = 0;
	private boolean isGet = false;
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Stores the child for the popup's delete button. Returning true consumes the long press
		// so the normal item click does not also open the detail screen.
		children = (Children) arg0.getAdapter().getItem(arg2);
		if(children!=null){
			Utils.showPop(deletePop, this, R.layout.children);
		}
		return true;
	}
	
	@Override
	public void onDismiss() {
		// Sets window alpha back to 1 whenever the delete popup closes, whether by either button
		// or otherwise.
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
        lp.alpha = 1f; 
        getWindow().setAttributes(lp); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ChildrenThread work that getData and deleteChildrenHttp started once the
		// activity is destroyed.
		childrenThread.stopRunnable();
	}
}
