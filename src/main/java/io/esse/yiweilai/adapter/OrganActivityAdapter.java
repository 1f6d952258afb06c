/*
 * Lists an organization's activities in organization_activity rows, each with the activity's name
 * and creation time and with the organization's name as the second line. The organization and the
 * bitmap are given once to the constructor, and the same bitmap is set on every row's image, so
 * rows differ only in their text.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.entity.Organization;

import java.util.List;

public class OrganActivityAdapter extends BaseArrayListAdapter<ActivityInfo>{

	private Context mContext;
	private Organization organization;
	private Bitmap bitmap;

	public OrganActivityAdapter(Context context,List<ActivityInfo> list,Organization organization,Bitmap bitmap) {
		this.mContext=context;
		this.data=list;
		this.organization=organization;
		this.bitmap=bitmap;
	}
	
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		final ActivityInfo activityInfo = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,R.layout.organization_activity);
		TextView organ_actname=mViewHolder.findViewById(R.id.organ_actname);
		organ_actname.setText(activityInfo.getName());
		TextView organ_actsyn=mViewHolder.findViewById(R.id.organ_actsyn);
		// Every row shows the same name here, taken from the constructor's organization rather
		// than from the activity.
		organ_actsyn.setText(organization.getName());
		TextView organ_acttime=mViewHolder.findViewById(R.id.organ_acttime);
		organ_acttime.setText(activityInfo.getCreated_at());
		ImageView organ_activity_img=mViewHolder.findViewById(R.id.organ_activity_img);
		// One bitmap instance is shared by all rows, so whatever is passed to the constructor
		// appears on each of them.
		organ_activity_img.setImageBitmap(bitmap);
		return mViewHolder;
	}

}
