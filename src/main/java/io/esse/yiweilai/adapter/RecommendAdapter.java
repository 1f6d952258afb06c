/*
 * Lays out activities two per row in activitypage_item_new: row n shows item 2n in the "a" views
 * and item 2n+1 in the "b" views. getCount halves the list size, rounding up, and getViewHolder
 * hides the "b" half when the last row holds only one item. Each half loads its poster through the
 * shared ImageLoader and rounds it, shows time, address and charge, and on tap opens
 * ActivityDetailActivity with that activity.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.ActivityInfo;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.ui.ActivityDetailActivity;
import io.esse.yiweilai.utils.BitmapUtils;
import io.esse.yiweilai.utils.Utils;

import java.util.List;

public class RecommendAdapter extends BaseArrayListAdapter<ActivityInfo>{

	private Context mContext;
	private Bitmap bit;

	public RecommendAdapter(Context context, List<ActivityInfo> allList) {
		this.mContext = context;
		this.data = allList;
		// Decoded once at full size, and every poster callback in both halves passes it to
		// compressBit.
		bit=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading_300x200);
	}
	
	// Two activities are shown per row
	@Override
	public int getCount() {
		// The row count rounds up: 5 items give 5/2 = 2, plus 1 for the remainder, so 3 rows,
		// while 4 items give 2 rows.
		int i=0;
		if(data!=null){
			i=data.size()/2;
			if(data.size()%2!=0){
				i++;
			}
		}else{
			// When data is null, the count is left to the superclass.
			i=super.getCount();
		}
		return i;
	}
	
	@Override
	public ViewHolder getViewHolder(final View convertView, ViewGroup parent,
			int position) {
		// The left item's index is position*2, so with 5 items row 2 reads index 4.
		final ActivityInfo activityInfoa = data.get(position*2);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,R.layout.activitypage_item_new);
		final ImageView act_imga=mViewHolder.findViewById(R.id.act_imga);
		// A blank poster skips the load and leaves act_imga unchanged.
		if(!Utils.isBlank(activityInfoa.getPoster())){
			ImageLoader.getInstance().displayImage(activityInfoa.getPoster(),act_imga, ImageLoaderOptions.list_options_3x2,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Bitmap roundCorner = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(loadedImage, bit), 10);
					act_imga.setImageBitmap(roundCorner);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		TextView act_titlea=mViewHolder.findViewById(R.id.act_titlea);
		act_titlea.setText(activityInfoa.getName());
		TextView act_looka=mViewHolder.findViewById(R.id.act_looka);
		act_looka.setText("时间："+activityInfoa.getBegin_datetime());
		TextView act_comma=mViewHolder.findViewById(R.id.act_comma);
		act_comma.setText("地点："+activityInfoa.getAddress());
		TextView act_chargea=mViewHolder.findViewById(R.id.act_chargea);
		// A charge of 0 shows the free label. Any other value is appended after the ￥ sign as Java
		// string conversion prints it.
		if(activityInfoa.getCharge()==0){
			act_chargea.setText("免费");
		}else{
			act_chargea.setText("￥"+activityInfoa.getCharge());
		}
		LinearLayout activity_layouta=mViewHolder.findViewById(R.id.activity_layouta);
		activity_layouta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activityInfoa!=null){
					Intent intent=new Intent(mContext, ActivityDetailActivity.class);
					// The whole activity is passed under the key "activity", and the receiving
					// side reads it by that key. This compiles only because ActivityInfo is
					// Serializable or Parcelable.
					intent.putExtra("activity", activityInfoa);
					mContext.startActivity(intent);
				}
			}
		});
		// The right half is filled only when index position*2+1 exists. With 5 items, row 2 checks
		// 5 > 5, which is false, so that half is hidden.
		if(data.size()>position*2+1){
			final ActivityInfo activityInfob = data.get(position*2+1);
			final ImageView act_imgb=mViewHolder.findViewById(R.id.act_imgb);
			if(!Utils.isBlank(activityInfob.getPoster())){
				ImageLoader.getInstance().displayImage(activityInfob.getPoster(),act_imgb, ImageLoaderOptions.list_options_3x2,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Bitmap roundCorner = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(loadedImage, bit), 10);
						act_imgb.setImageBitmap(roundCorner);
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
			TextView act_titleb=mViewHolder.findViewById(R.id.act_titleb);
			act_titleb.setText(activityInfob.getName());
			TextView act_lookb=mViewHolder.findViewById(R.id.act_lookb);
			act_lookb.setText("时间："+activityInfob.getBegin_datetime());
			TextView act_commb=mViewHolder.findViewById(R.id.act_commb);
			act_commb.setText("地点："+activityInfob.getAddress());
			TextView act_chargeb=mViewHolder.findViewById(R.id.act_chargeb);
			if(activityInfob.getCharge()==0){
				act_chargeb.setText("免费");
			}else{
				act_chargeb.setText("￥"+activityInfob.getCharge());
			}
			LinearLayout activity_layoutb=mViewHolder.findViewById(R.id.activity_layoutb);
			activity_layoutb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(activityInfob!=null){
						Intent intent=new Intent(mContext, ActivityDetailActivity.class);
						intent.putExtra("activity", activityInfob);
						mContext.startActivity(intent);
					}
				}
			});
			// Set visible explicitly, because a recycled row may come from a half-empty last row
			// where this view was made INVISIBLE.
			activity_layoutb.setVisibility(View.VISIBLE);
		}else{
			LinearLayout activity_layoutb=mViewHolder.findViewById(R.id.activity_layoutb);
			// INVISIBLE rather than GONE keeps the space of the right half, so the lone left item
			// keeps its position.
			activity_layoutb.setVisibility(View.INVISIBLE);
		}
		return mViewHolder;
	}

}
