/*
 * Lists the user's activities with creation time, name, sign-up status and volunteer status, and
 * offers cancel icons that call MyActivityActivity with the row position. Each cancel icon appears
 * only when the matching registration exists, the begin time parses and lies in the future, and
 * the matching sign-in has not happened. Status texts are built by appending space-prefixed
 * phrases, e.g. " 已报名 已签到".
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.MyActivityInfo;
import io.esse.yiweilai.ui.MyActivityActivity;
import io.esse.yiweilai.utils.Utils;

import java.util.Date;
import java.util.List;

public class MyActivityAdapter extends BaseArrayListAdapter<MyActivityInfo> {
	private Context mContext;
	/**
	 * The same object as mContext, kept with its concrete type so the listeners can call
	 * cancelSign and cancelVol.
	 */
	private MyActivityActivity myActivityActivity;

	public MyActivityAdapter(MyActivityActivity mContext,
			List<MyActivityInfo> data) {
		this.mContext = mContext;
		this.myActivityActivity = mContext;
		this.data = data;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {
		final MyActivityInfo activityInfo = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.myactivitylist_item);

		TextView myact_time = mViewHolder.findViewById(R.id.myact_time);
		myact_time.setText(activityInfo.getCreated_at());

		TextView myact_name = mViewHolder.findViewById(R.id.myact_name);
		myact_name.setText(activityInfo.getActivity_name());

		TextView myact_state = mViewHolder.findViewById(R.id.myact_state);
		TextView myact_state_vol = mViewHolder.findViewById(R.id.myact_state_vol);
		String status = "";
		String status_vol = "";
		ImageView cancelsign = mViewHolder.findViewById(R.id.cancelsign);
		// Hidden first on every bind because a recycled row may still show the icon from its
		// previous activity.
		cancelsign.setVisibility(View.GONE);
		if (activityInfo.getSigned_up()) {
			status += " 已报名";
			Date time = Utils.ParseDate(activityInfo.getBegin_datetime(),
					"yyyy-MM-dd HH:mm");
			Date today = new Date();
			// A begin time that fails to parse leaves the icon hidden.
			if (time != null) {
				long interval = time.getTime() - today.getTime();
				interval = interval / 1000;
				// The division truncates to whole seconds, so a start 500 ms away gives 0 and
				// keeps the icon hidden; the start must be at least one second ahead.
				if (interval > 0 && !activityInfo.getSigned_in()) {
					cancelsign.setVisibility(View.VISIBLE);
				}
			}
			// Set even while the icon is hidden; a GONE view receives no taps, so only a visible
			// icon can cancel.
			cancelsign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivityActivity.cancelSign(position);
				}
			});
		} else {
			status += " 未报名";
		}

		// Sign-in text is added regardless of sign-up, so the row reflects both flags as the data
		// gives them.
		if (activityInfo.getSigned_in()) {
			status += " 已签到";
		}

		myact_state.setText(status);
		
		ImageView cancelvol = mViewHolder.findViewById(R.id.cancelvol);
		cancelvol.setVisibility(View.GONE);
		if (activityInfo.isSigned_up_vol()) {
			status_vol += " 已志愿";
			Date time = Utils.ParseDate(activityInfo.getBegin_datetime(),
					"yyyy-MM-dd HH:mm");
			Date today = new Date();
			if (time != null) {
				long interval = time.getTime() - today.getTime();
				interval = interval / 1000;
				// Same time test as the sign-up cancel above, with the volunteer sign-in flag.
				if (interval > 0 && !activityInfo.isSigned_in_vol()) {
					cancelvol.setVisibility(View.VISIBLE);
				}
			}
			cancelvol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivityActivity.cancelVol(position);
				}
			});
		} else {
			status_vol += " 未志愿";
		}

		if (activityInfo.isSigned_in_vol()) {
			status_vol += " 已签到";
		}

		myact_state_vol.setText(status_vol);

		return mViewHolder;
	}
}
