/*
 * Shows a list of children with name, gender, interest, age and a round avatar loaded
 * asynchronously through Universal Image Loader. Two placeholder avatars, one per gender, are
 * decoded once when the adapter is built. They are reused for every row whose load completes
 * without a bitmap. A loaded image is passed through BitmapUtils.compressBit and then made round
 * before display.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Children;
import io.esse.yiweilai.utils.BitmapUtils;

import java.util.List;

public class ChildrenAdapter extends BaseArrayListAdapter<Children> {

	private Context context;
	/**
	 * Sampled to about 100 by 100 pixels in the constructor and shared across all rows.
	 */
	private Bitmap bitM,bitW;
	public ChildrenAdapter(Context context, List<Children> list) {
		this.context = context;
		this.data = list;
		bitM = BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),
				R.drawable.children_ava, 100, 100);
		bitW = BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),
				R.drawable.girl, 100, 100);		
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		final Children children = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.children_item);
		final ImageView children_ava = (ImageView) mViewHolder.findViewById(R.id.children_ava);
		TextView chilsren_name = (TextView) mViewHolder.findViewById(R.id.chilsren_name);
		chilsren_name.setText(children.getName());
		TextView chilsren_sex = (TextView) mViewHolder.findViewById(R.id.chilsren_sex);
		// Only the exact string male yields 男; any other gender value shows 女.
		if (children.getGender().equals("male")) {
			chilsren_sex.setText("男");
		} else {
			chilsren_sex.setText("女");
		}
		// The null argument means no per-call display options are passed to the loader.
		ImageLoader.getInstance().displayImage(children.getAvatar(),
				children_ava, null, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					// Failure and cancellation do nothing, so the view keeps whatever it showed
					// before.
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						// A completed load without a bitmap falls back to the gender placeholder,
						// using the same male test as the gender label.
						if (loadedImage == null) {
							if (children.getGender().equals("male")) {
								children_ava.setImageBitmap(bitM);
							}else{
								children_ava.setImageBitmap(bitW);
							}

						} else {
							Bitmap afterCompression = BitmapUtils.compressBit(
									loadedImage, bitM);
							Bitmap roundCorner = BitmapUtils
									.toRoundBitmap(afterCompression);
							children_ava.setImageBitmap(roundCorner);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
		TextView chilsren_like = (TextView) mViewHolder.findViewById(R.id.chilsren_like);
		chilsren_like.setText(children.getInterest());
		TextView chilsren_age = (TextView) mViewHolder.findViewById(R.id.chilsren_age);
		chilsren_age.setText(children.getAge());
		return mViewHolder;
	}

}
