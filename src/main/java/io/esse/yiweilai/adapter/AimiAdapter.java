/*
 * Lists shop products two to a row: row i binds products 2i and 2i+1 and hides the right half when
 * the count is odd. Each half shows a poster from the shared ImageLoader, the name, a stock label
 * and icon from available units, the price and the points price. A tap opens AimiDetailActivity
 * with the product. The bitmap decoded in the constructor serves both as compressBit's partner for
 * loaded posters and as the picture shown when a load returns no bitmap.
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
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.ui.AimiDetailActivity;
import io.esse.yiweilai.utils.BitmapUtils;

import java.util.List;

public class AimiAdapter extends BaseArrayListAdapter<Product> {
	private Context mContext;
	/**
	 * Decoded at full size from loadingfali_300x200 once per adapter and shared by every row's
	 * load callbacks.
	 */
	private Bitmap bit;

	public AimiAdapter(Context context, List<Product> list) {
		this.mContext = context;
		this.data = list;
		this.bit = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.loadingfali_300x200);
	}

	// each row shows two products
	@Override
	public int getCount() {
		if(data != null){
			// Same rounding up as for pairs: 7 products give 3, then 4 rows.
			int size = data.size() / 2;
			if (data.size() % 2 != 0) {
				size++;
			}
			return size;
		}else{
			return super.getCount();
		}
	}

	@Override
	public ViewHolder getViewHolder(View view, ViewGroup parent, final int position) {
		final Product producta = data.get(position * 2);
		ViewHolder mViewHolder = ViewHolder.get(mContext, view, parent,
				R.layout.aimi_item);
		LinearLayout aimi_item_a = (LinearLayout) mViewHolder
				.findViewById(R.id.aimi_item_a);
		final ImageView aimi_item_imga = (ImageView) mViewHolder
				.findViewById(R.id.aimi_item_imga);
		// onLoadingFailed and onLoadingCancelled are empty, so only a completed load changes the
		// view from this listener.
		ImageLoader.getInstance().displayImage(producta.getPoster(),
				aimi_item_imga, ImageLoaderOptions.list_options_3x2,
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
						// A null result shows the placeholder itself; otherwise the image goes
						// through compressBit and then toRoundCorner with 10.
						if (loadedImage != null) {
							Bitmap b = BitmapUtils.compressBit(loadedImage, bit);
							Bitmap bm = BitmapUtils.toRoundCorner(b, 10);
							aimi_item_imga.setImageBitmap(bm);
						} else {
							aimi_item_imga.setImageBitmap(bit);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		TextView aimiitem_namea = (TextView) mViewHolder
				.findViewById(R.id.aimiitem_namea);
		// Two full-width spaces prefix the name as an indent.
		aimiitem_namea.setText("　　" + producta.getName());
		ImageView aimiitem_image_a = (ImageView) mViewHolder
				.findViewById(R.id.aimiitem_image_a);
		TextView aimiitem_stock_a = (TextView) mViewHolder
				.findViewById(R.id.aimiitem_stock_a);
		// Available stock is units in stock minus units on order. Above 10 shows 有货 (in stock), 1
		// to 10 shows 库存告急 (low stock), and 0 or less shows 无货 (out of stock). Example: 15 in
		// stock and 8 on order give 7, the low-stock label and icon.
		int stocka = producta.getUnits_in_stock() - producta.getUnits_on_order();
		if (stocka > 10) {
			aimiitem_stock_a.setText("有货");
			aimiitem_image_a.setImageResource(R.drawable.aimi_detail_instock);
		} else if (stocka > 0 && stocka <= 10) {
			aimiitem_stock_a.setText("库存告急");
			aimiitem_image_a.setImageResource(R.drawable.aimi_detail_stockemer);
		} else if (stocka <= 0) {
			aimiitem_stock_a.setText("无货");
			aimiitem_image_a.setImageResource(R.drawable.aimi_detail_stockout);
		}
		TextView aimi_item_pricea = (TextView) mViewHolder
				.findViewById(R.id.aimi_item_pricea);
		// Appending to an empty string turns the number into text; setText given an int would
		// treat it as a resource id.
		aimi_item_pricea.setText(producta.getPrice_one() + "");
		TextView aimi_item_mibia = (TextView) mViewHolder
				.findViewById(R.id.aimi_item_mibia);
		aimi_item_mibia.setText(producta.getWanbi_points_one() + "");
		aimi_item_a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AimiDetailActivity.class);
				// The product travels under the key product, so Product must be Serializable or
				// Parcelable for this putExtra.
				it.putExtra("product", producta);
				mContext.startActivity(it);
			}
		});

		final LinearLayout aimi_item_b = (LinearLayout) mViewHolder
				.findViewById(R.id.aimi_item_b);
		// The right half shows only when size > 2i+1; for 7 products, row 3 tests 7 > 7 and hides
		// it. VISIBLE is set again on each bind because a view reused from such a row would
		// otherwise stay INVISIBLE.
		if (data.size() > 2 * position + 1) {
			aimi_item_b.setVisibility(View.VISIBLE);
			final Product productb = data.get(2 * position + 1);

			final ImageView aimi_item_imgb = (ImageView) mViewHolder
					.findViewById(R.id.aimi_item_imgb);
			ImageLoader.getInstance().displayImage(productb.getPoster(),
					aimi_item_imgb, ImageLoaderOptions.list_options_3x2,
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
							if (loadedImage != null) {
								Bitmap b = BitmapUtils.compressBit(loadedImage,
										bit);
								Bitmap bm = BitmapUtils.toRoundCorner(b, 10);
								aimi_item_imgb.setImageBitmap(bm);
							} else {
								aimi_item_imgb.setImageBitmap(bit);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			TextView aimiitem_nameb = (TextView) mViewHolder
					.findViewById(R.id.aimiitem_nameb);
			aimiitem_nameb.setText("　　" + productb.getName());
			ImageView aimiitem_image_b = (ImageView) mViewHolder
					.findViewById(R.id.aimiitem_image_b);
			TextView aimiitem_stock_b = (TextView) mViewHolder
					.findViewById(R.id.aimiitem_stock_b);
			// Same stock thresholds as the left item: over 10, 1 to 10, and 0 or below.
			int stockb = productb.getUnits_in_stock()
					- productb.getUnits_on_order();
			if (stockb > 10) {
				aimiitem_stock_b.setText("有货");
				aimiitem_image_b.setImageResource(R.drawable.aimi_detail_instock);
			} else if (stockb > 0 && stockb <= 10) {
				aimiitem_stock_b.setText("库存告急");
				aimiitem_image_b
						.setImageResource(R.drawable.aimi_detail_stockemer);
			} else if (stockb <= 0) {
				aimiitem_stock_b.setText("无货");
				aimiitem_image_b
						.setImageResource(R.drawable.aimi_detail_stockout);
			}
			TextView aimi_item_priceb = (TextView) mViewHolder
					.findViewById(R.id.aimi_item_priceb);
			aimi_item_priceb.setText(productb.getPrice_one() + "");
			TextView aimi_item_mibib = (TextView) mViewHolder
					.findViewById(R.id.aimi_item_mibib);
			aimi_item_mibib.setText(productb.getWanbi_points_one() + "");
			aimi_item_b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, AimiDetailActivity.class);
					it.putExtra("product", productb);
					mContext.startActivity(it);
				}
			});
		} else {
			// INVISIBLE keeps the right half's space, so the left item keeps its place.
			aimi_item_b.setVisibility(View.INVISIBLE);
		}
		return mViewHolder;
	}

}
