/*
 * Binds each Product of an order to an order_product_item row. The poster is loaded through the
 * shared ImageLoader with 1:1 options and rounded when it arrives, and the points, name, color and
 * quantity fill the text fields. The placeholder decoded in the constructor serves two purposes:
 * it is the second argument to compressBit, and it is the fallback image when a delivered bitmap
 * is null.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import io.esse.yiweilai.utils.BitmapUtils;

import java.util.List;

public class OrderProductAdapter extends BaseArrayListAdapter<Product>{

	private Context mContext;
	private Bitmap bit;

	public OrderProductAdapter(Context context,List<Product> list) {
		this.mContext=context;
		this.data=list;
		// A full-size decode with no sampling, held for the adapter's lifetime and shared by every
		// row's callback.
		bit=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.loading120_03);
	}
	
	@Override
	public ViewHolder getViewHolder(final View convertView, ViewGroup parent,
			int position) {
		Product product = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,R.layout.order_product_item);
		final ImageView orderproduct_item_img=mViewHolder.findViewById(R.id.orderproduct_item_img);
		// The poster URI is passed without a blank check, so how an empty or null poster is
		// handled is left to the loader and its options.
		ImageLoader.getInstance().displayImage(product.getPoster(),orderproduct_item_img, ImageLoaderOptions.list_options_1X1,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap skips compressBit and toRoundCorner, and the plain, unrounded
				// placeholder is shown instead.
				if(loadedImage!=null){
					Bitmap roundCorner = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(loadedImage, bit), 10);
					orderproduct_item_img.setImageBitmap(roundCorner);
				}else{
					orderproduct_item_img.setImageBitmap(bit);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		TextView orderproduct_item_mibi=mViewHolder.findViewById(R.id.orderproduct_item_mibi);
		// Concatenating with "" turns the points into text, because setText with an int would be
		// taken as a string resource id.
		orderproduct_item_mibi.setText(product.getWanbi_points()+"");
		TextView orderproduct_item_name=mViewHolder.findViewById(R.id.orderproduct_item_name);
		orderproduct_item_name.setText(product.getName());
		TextView orderproduct_item_coclor=mViewHolder.findViewById(R.id.orderproduct_item_coclor);
		orderproduct_item_coclor.setText(product.getColor());
		TextView orderproduct_item_num=mViewHolder.findViewById(R.id.orderproduct_item_num);
		// The quantity is shown with an X prefix, e.g. 3 becomes "X3".
		orderproduct_item_num.setText("X"+product.getQuantity());
		
		return mViewHolder;
	}

}
