/*
 * Lays out activities two to a list row: row i shows items 2i and 2i+1, and the right half is
 * hidden when the count is odd. Each half shows a poster loaded through the shared ImageLoader
 * when one is given, reworked with BitmapUtils once loaded, plus name, start time, address and
 * charge. A tap opens ActivityDetailActivity with that activity. The placeholder bitmap decoded
 * once in the constructor is reused for every loaded poster.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class ActivityAdapterNew extends BaseArrayListAdapter<ActivityInfo> {
	private Context mContext;
	/**
	 * Decoded once from loading_300x200, sampled for 300 by 200, and passed to compressBit with
	 * every loaded poster instead of being decoded per row.
	 */
	private Bitmap bit;

	public ActivityAdapterNew(Context mContext, List<ActivityInfo> list) {
		this.mContext = mContext;
		this.data = list;
		this.bit = BitmapUtils.decodeSampledBitmapFromResource(
				mContext.getResources(), R.drawable.loading_300x200, 300, 200);
	}

	// each row shows two items
	@Override
	public int getCount() {
		if (data != null) {
			// Rounds up: 5 activities give 2, then 3 rows, the last holding only item 4.
			int size = data.size() / 2;
			if (data.size() % 2 != 0) {
				size++;
			}
			return size;
		} else {
			// With no list, the base class decides the count.
			return super.getCount();
		}
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, final int i) {
		// Index 2i is always valid: i is below getCount, so 2i is at most size-1, for example 4
		// when size is 5.
		final ActivityInfo activityInfoa = data.get(2 * i);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.activitypage_item_new);
		final ImageView act_imga = (ImageView) mViewHolder
				.findViewById(R.id.act_imga);
		// For a blank poster no load is started, and a reused image view is set back to the
		// loading picture a new row shows, so no earlier activity's poster stays or lands on it.
		if (!Utils.isBlank(activityInfoa.getPoster())) {
			ImageLoader.getInstance().displayImage(activityInfoa.getPoster(),
					act_imga, ImageLoaderOptions.list_options_3x2,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// The loaded image is not shown as is: it goes through compressBit
							// with the placeholder, then toRoundCorner with 10, and the result is
							// set on the captured view.
							Bitmap b = BitmapUtils.compressBit(loadedImage, bit);
							Bitmap bm = BitmapUtils.toRoundCorner(b, 10);
							act_imga.setImageBitmap(bm);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			ImageLoader.getInstance().cancelDisplayTask(act_imga);
			act_imga.setImageResource(R.drawable.loading_300x200);
		}
		TextView act_titlea = (TextView) mViewHolder
				.findViewById(R.id.act_titlea);
		act_titlea.setText(activityInfoa.getName());
		TextView act_looka = (TextView) mViewHolder.findViewById(R.id.act_looka);
		// Time and place are prefixed 时间： and 地点： and show the raw ActivityInfo values without
		// formatting.
		act_looka.setText("时间：" + activityInfoa.getBegin_datetime());
		TextView act_comma = (TextView) mViewHolder.findViewById(R.id.act_comma);
		act_comma.setText( "地点：" + activityInfoa.getAddress());
		TextView act_chargea = (TextView) mViewHolder
				.findViewById(R.id.act_chargea);
		// An exact zero charge shows 免费 (free); any other value shows the yuan sign before the
		// number.
		if (activityInfoa.getCharge() == 0.0) {
			act_chargea.setText("免费");
		} else {
			act_chargea.setText("￥" + activityInfoa.getCharge());
		}
		LinearLayout activity_layouta = (LinearLayout) mViewHolder
				.findViewById(R.id.activity_layouta);
		activity_layouta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activityInfoa != null) {
					Intent it = new Intent(mContext,
							ActivityDetailActivity.class);
					// The activity travels as an extra under the key activity; this putExtra
					// overload compiles only because ActivityInfo is Serializable or Parcelable.
					it.putExtra("activity", activityInfoa);
					mContext.startActivity(it);
				}
			}
		});

		
		   // A second item exists only when size > 2i+1. For 5 items, row 2 tests 5 > 5, fails,
		   // and hides the right half.
		   if (data.size() > 2 * i + 1) {
			   final ActivityInfo activityInfob = data.get(2 * i + 1);
			   final ImageView act_imgb = (ImageView) mViewHolder
						.findViewById(R.id.act_imgb);
				if (!Utils.isBlank(activityInfob.getPoster())) {
					ImageLoader.getInstance().displayImage(activityInfob.getPoster(),
							act_imgb, ImageLoaderOptions.list_options_3x2,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									Bitmap b = BitmapUtils.compressBit(loadedImage, bit);
									Bitmap bm = BitmapUtils.toRoundCorner(b, 10);
									act_imgb.setImageBitmap(bm);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
				} else {
					ImageLoader.getInstance().cancelDisplayTask(act_imgb);
					act_imgb.setImageResource(R.drawable.loading_300x200);
				}
				TextView act_titleb = (TextView) mViewHolder
						.findViewById(R.id.act_titleb);
				act_titleb.setText(activityInfob.getName());
				TextView act_lookb = (TextView) mViewHolder.findViewById(R.id.act_lookb);
				act_lookb.setText("时间：" + activityInfob.getBegin_datetime());
				TextView act_commb = (TextView) mViewHolder.findViewById(R.id.act_commb);
				act_commb.setText("地点：" + activityInfob.getAddress());
				TextView act_chargeb = (TextView) mViewHolder
						.findViewById(R.id.act_chargeb);
				if (activityInfob.getCharge() == 0.0) {
					act_chargeb.setText("免费");
				} else {
					act_chargeb.setText("￥" + activityInfob.getCharge());
				}
				LinearLayout activity_layoutb= (LinearLayout) mViewHolder
						.findViewById(R.id.activity_layoutb);
				activity_layoutb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (activityInfob != null) {
							Intent it = new Intent(mContext,
									ActivityDetailActivity.class);
							it.putExtra("activity", activityInfob);
							mContext.startActivity(it);
						}
					}
				});
				// Set on every bind, since a row view passed in again may still carry INVISIBLE
				// from an odd last row.
				activity_layoutb.setVisibility(View.VISIBLE);
			} else {
				LinearLayout  activity_layoutb= (LinearLayout) mViewHolder
						.findViewById(R.id.activity_layoutb);
				// INVISIBLE rather than GONE keeps the right half's space, so the lone left item
				// keeps its place in the row.
				activity_layoutb.setVisibility(View.INVISIBLE);
			}
		return mViewHolder;
	}

}
