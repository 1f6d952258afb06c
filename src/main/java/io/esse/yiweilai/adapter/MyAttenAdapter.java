/*
 * Lists the organizations the user follows, each with a rounded poster, name, description and an
 * unfollow button. A tap asks MyAttenThread to cancel the follow, passing this adapter's handler,
 * which later receives the result as a message code. Code 0 removes the matching organization and
 * redraws, -1 and 101 show a toast, and 1005 logs in again with the phone and password saved in
 * the loginShare preferences. The handler is bound to the looper of the thread that builds the
 * adapter, so that thread must have one, such as the main thread.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Organization;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.thread.LoginThread;
import io.esse.yiweilai.thread.MyAttenThread;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.DataSplice;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class MyAttenAdapter extends BaseArrayListAdapter<Organization> {
	private Context mContext;
	private MyAttenThread myAttenThread;
	private SharedPreferences preferences;
	private String phone;
	private String pass;
	/**
	 * Both bitmaps are decoded once, sampled against 300 by 200, and reused for every row.
	 */
	private Bitmap bit;
	private Bitmap defaultBit;

	public MyAttenAdapter(Context mContext, List<Organization> data,
			MyAttenThread myAttenThread) {
		this.mContext = mContext;
		this.data = data;
		this.myAttenThread = myAttenThread;
		bit = BitmapUtils.decodeSampledBitmapFromResource(mContext
				.getResources(), R.drawable.loading_300x200, 300, 200);
		defaultBit = BitmapUtils.decodeSampledBitmapFromResource(mContext
				.getResources(), R.drawable.organ_default, 300, 200);
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {
		final Organization organization = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.myattention_item);
		final ImageView myatten_img = mViewHolder.findViewById(R.id.myatten_img);
		ImageLoader.getInstance().displayImage(organization.getPoster(),
				myatten_img, ImageLoaderOptions.list_options_3x2,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						// With no bitmap the row falls back to defaultBit put through the same
						// compress and round-corner steps, so each completed load ends with a
						// rounded image.
						if (arg2 != null) {
							Bitmap compressed = BitmapUtils.compressBit(arg2, bit);
							Bitmap roundCorner = BitmapUtils.toRoundCorner(compressed, 10);
							myatten_img.setImageBitmap(roundCorner);
						} else {
							Bitmap compressed = BitmapUtils.compressBit(defaultBit,
									bit);
							Bitmap roundCorner = BitmapUtils.toRoundCorner(compressed, 10);
							myatten_img.setImageBitmap(roundCorner);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
		TextView organitem_name = mViewHolder.findViewById(R.id.organitem_name);
		organitem_name.setText(organization.getName());
		TextView organitem_syn = mViewHolder.findViewById(R.id.organitem_syn);
		organitem_syn.setText(organization.getDescription());
		ImageView organ_unsubscribe = mViewHolder
				.findViewById(R.id.organ_unsubscribe);
		organ_unsubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The reply carries the organization's id, and case 0 removes the row with that id
				// wherever it is by then.
				myAttenThread.cancelFollowOrganHttp(handler, position,
						organization.getId());
			}
		});
		return mViewHolder;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// msg.obj is turned into text by string concatenation, so any object type can
				// carry the message.
				Utils.showToast(mContext, msg.obj + "");
				break;
			// 未登录，用保存的账号重新登录
			case 1005:
				// preferences, phone and pass are written only here, so they hold the values read
				// for the most recent 1005 message.
				preferences = mContext
						.getSharedPreferences("loginShare", Context.MODE_PRIVATE);
				phone = preferences.getString("phone", "");
				pass = preferences.getString("pass", "");
				// Without both saved values no login is attempted and the message is dropped
				// silently.
				if (Utils.isNotBlank(phone) && Utils.isNotBlank(pass)) {
					// 102：重新登录成功，不必提示（101 是网络错误）
					LoginThread.loginHttp(handler, 102,
							DataSplice.loginSplice(phone, pass));
				}
				break;
			// 网络错误
			case 101:
				Utils.showToast(mContext, "请检查您的网络");
				break;
			// 取消关注成功
			case 0:
				// msg.obj must be a JSONObject when present, or the cast throws
				// ClassCastException; a non-zero retcode leaves the list unchanged and shows
				// nothing.
				if (msg.obj != null
						&& (((JSONObject) msg.obj).optInt("retcode")) == 0) {
					Utils.showToast(mContext, "取消成功");
					// Removal by id, not by the tapped position: an earlier removal may have shifted
					// the rows since, and a second reply for the same row finds nothing to remove.
					for (int i = 0; i < data.size(); i++) {
						if (data.get(i).getId().equals(msg.getData().getString("organization_id"))) {
							data.remove(i);
							break;
						}
					}
					// Runs after every successful reply, even when no organization matched the id.
					notifyDataSetChanged();
				}

				break;
			}
		}
	};
}
