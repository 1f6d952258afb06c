/*
 * Binds each product of an order into a row showing its poster, name, color, points total and
 * struck-through price, with minus and plus buttons that change the quantity. A button tap writes
 * the new quantity back into the Product and adjusts the activity's shared total_wanbi_points
 * field. It then copies that total into the activity's two total labels. Row values are recomputed
 * as quantity times the per-unit value on each tap, starting from the number in the count label.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.ui.ConfirmOrderActivity;
import io.esse.yiweilai.utils.BitmapUtils;

import java.util.List;

public class ConfirmOrderAdapter extends BaseArrayListAdapter<Product> {
	private ConfirmOrderActivity activity;
	private Context context;
	/**
	 * Decoded once in the constructor and passed to BitmapUtils.compressBit with every loaded
	 * poster, so rows share one decode instead of decoding per bind.
	 */
	private Bitmap bit;

	public ConfirmOrderAdapter(ConfirmOrderActivity activity, List<Product> data) {
		this.activity = activity;
		this.context = activity;
		this.data = data;
		bit = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.loading120_03);

	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		final Product product = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.confirmorder_item);
		// Final because the image callback captures it and may run after getViewHolder has
		// returned.
		final ImageView confirmorder_poster = mViewHolder
				.findViewById(R.id.confirmorder_poster);
		ImageLoader.getInstance().displayImage(product.getPoster(),
				confirmorder_poster, ImageLoaderOptions.list_options_1X1,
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
						// Runs only on a successful load. On failure or cancel, or for a product
						// without a poster (no bitmap), the view keeps what ImageLoaderOptions gives.
						if (arg2 == null) return;
						Bitmap compressed = BitmapUtils.compressBit(arg2, bit);
						Bitmap roundCorner = BitmapUtils.toRoundCorner(compressed, 10);
						confirmorder_poster.setImageBitmap(roundCorner);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		final TextView confirmorder_name = mViewHolder
				.findViewById(R.id.confirmorder_name);
		confirmorder_name.setText(product.getName());
		final TextView confirmorder_mibi = mViewHolder
				.findViewById(R.id.confirmorder_mibi);
		// Row points are quantity times per-unit points; e.g. quantity 3 at 20 points each shows
		// "60". Prepending "" makes a String, since a bare int would select setText(int), which
		// treats the number as a string resource id.
		confirmorder_mibi.setText(""
				+ (product.getQuantity() * product.getWanbi_points_one()));

		final TextView confirmorder_color = mViewHolder
				.findViewById(R.id.confirmorder_color);
		confirmorder_color.setText("颜色：" + product.getColor());
		final TextView confirmorder_price = mViewHolder
				.findViewById(R.id.confirmorder_price);
		confirmorder_price.setText(""
				+ (product.getQuantity() * product.getPrice_one()));
		// ORs the strike-through bit into the current paint flags so flags already set on the
		// paint are kept.
		confirmorder_price.getPaint().setFlags(confirmorder_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		final TextView confirmorder_less = mViewHolder
				.findViewById(R.id.confirmorder_less);

		final TextView confirmorder_num = mViewHolder
				.findViewById(R.id.confirmorder_num);

		confirmorder_num.setText("" + product.getQuantity());

		confirmorder_less.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The count label is the quantity source for both buttons, so it must always hold
				// a plain integer or Integer.parseInt throws NumberFormatException.
				String num = confirmorder_num.getText().toString();
				int n = Integer.parseInt(num);
				// The quantity never drops below 1: at 1 a tap changes neither the count nor the
				// shared total, but still rewrites the row and total labels with the unchanged
				// values.
				if (n > 1) {
					n--;
					activity.total_wanbi_points -= product
							.getWanbi_points_one();
					confirmorder_num.setText("" + n);
				}
				product.setQuantity(n);
				activity.confirmorder_allmibi
						.setText("" + activity.total_wanbi_points);
				activity.confirmorder_allmibi_tv
						.setText("" + activity.total_wanbi_points);
				confirmorder_mibi.setText(""
						+ (product.getWanbi_points_one() * n));
				confirmorder_price.setText("" + (n * product.getPrice_one()));
			}
		});

		TextView confirmorder_add = mViewHolder
				.findViewById(R.id.confirmorder_add);
		confirmorder_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String num = confirmorder_num.getText().toString();
				int n = Integer.parseInt(num);
				// No upper bound; e.g. going from 2 to 3 at 20 points each raises the activity
				// total by 20 and the row shows 60.
				n++;

				confirmorder_num.setText("" + n);
				product.setQuantity(n);

				activity.total_wanbi_points += product.getWanbi_points_one();

				activity.confirmorder_allmibi
						.setText("" + activity.total_wanbi_points);
				activity.confirmorder_allmibi_tv
						.setText("" + activity.total_wanbi_points);

				confirmorder_mibi.setText(""
						+ (product.getWanbi_points_one() * n));

				confirmorder_price.setText("" + (n * product.getPrice_one()));

			}
		});
		return mViewHolder;
	}
}
