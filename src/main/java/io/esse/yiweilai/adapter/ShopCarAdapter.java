/*
 * Shows shopping-cart products, each row with a selection checkbox, quantity buttons, a
 * struck-through money price and a points price, and keeps the activity's points total and
 * select-all box in step. isCheck holds one selection flag per product. Row taps and the public
 * setChecked write it, adjust or recompute shoppingcar_total on ShopCarActiviy, then redraw so
 * each row rereads its flag. Quantity changes update the product's quantity, price and points in
 * place and pass the whole list to AimiThread.updeleteShoppingCarHttp. Deleting a row is handed to
 * the activity's deleteProduct.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Product;
import io.esse.yiweilai.myApplication.ImageLoaderOptions;
import io.esse.yiweilai.thread.AimiThread;
import io.esse.yiweilai.ui.ShopCarActiviy;
import io.esse.yiweilai.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopCarAdapter extends BaseArrayListAdapter<Product> {
	private Context mContext;
	private ShopCarActiviy shopCarActiviy;
	/**
	 * Placeholder decoded once per adapter; it is also passed to BitmapUtils.compressBit along
	 * with each loaded poster.
	 */
	private Bitmap bit;
	/**
	 * One flag per product. Rows read isCheck.get(position), so seCheck must rebuild it whenever
	 * data changes size.
	 */
	public List<Boolean> isCheck;
	/**
	 * Despite its name, true means the next select-all press selects every row, and false means
	 * the next press clears them.
	 */
	public boolean isAllCheck=true;//判断是否是全选按钮
	public ShopCarAdapter(ShopCarActiviy context,
			List<Product> shopCars) {
		this.shopCarActiviy=context;
		this.mContext = context;
		this.data = shopCars;
		 bit = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.loading120_03);

		isCheck=new ArrayList<Boolean>();
		seCheck();

	}
	/**
	 * Resets every product to unselected, with one flag per item in data.
	 */
	public void seCheck(){
		isCheck.clear();
		   for(int i=0;i<data.size();i++){
			   isCheck.add(false);

		   }
	}

	/**
	 * Passed to the cart update calls. Its handleMessage is empty, so no reply changes this
	 * adapter.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}	
	};



	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {


		final Product product = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.shopping_item);
		CheckBox shoppingcar_check=(CheckBox) mViewHolder.findViewById(R.id.shoppingcar_check);
		shoppingcar_check.setChecked(isCheck.get(position));
		final ImageView shoppingcar_item_img = (ImageView) mViewHolder
				.findViewById(R.id.shoppingcar_item_img);

		ImageLoader.getInstance().displayImage(product.getPoster(),shoppingcar_item_img,ImageLoaderOptions.list_options_1X1, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap bitmap) {
				// The loaded image is compressed against the placeholder, then given corners of
				// radius 10. A product without a poster loads no bitmap and keeps the placeholder.
				if (bitmap == null) return;
				Bitmap corner = BitmapUtils.toRoundCorner(BitmapUtils.compressBit(bitmap, bit),
						10);
				shoppingcar_item_img.setImageBitmap(corner);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});
		TextView shoppingcar_item_name = (TextView) mViewHolder
				.findViewById(R.id.shoppingcar_item_name);
		shoppingcar_item_name.setText(product.getName());
		final TextView shoppingcar_item_mibi = (TextView) mViewHolder
				.findViewById(R.id.shoppingcar_item_mibi);
		// Shown amounts are the unit value times the quantity: a quantity of 3 at 20 per unit
		// shows 60.
		shoppingcar_item_mibi.setText(product.getQuantity()
				* product.getWanbi_points_one() + "");
		TextView shoppingcar_item_color = (TextView) mViewHolder
				.findViewById(R.id.shoppingcar_item_color);
		shoppingcar_item_color.setText(product.getColor());
		final TextView shoppingcar_item_price = (TextView) mViewHolder
				.findViewById(R.id.shoppingcar_item_price);
		shoppingcar_item_price.setText(product.getQuantity()
				* product.getPrice_one() + "");
		// ORs the strike-through flag into the existing paint flags so the text's other flags stay
		// set.
		shoppingcar_item_price.getPaint().setFlags(shoppingcar_item_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 

		TextView shoppingcar_item_less = (TextView) mViewHolder
				.findViewById(R.id.shoppingcar_item_less);

		final TextView shoppingcar_item_num = (TextView) mViewHolder
				.findViewById(R.id.shoppingcar_item_num);
		shoppingcar_item_num.setText(product.getQuantity()+"");

		shoppingcar_item_less.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The quantity is read back from the row's text, not from the product, so the two
				// must match. Text that is not a number makes the parse throw.
				String num = shoppingcar_item_num.getText().toString();
				int n = Integer.parseInt(num);
				// Quantity never drops below 1. If the row is selected, the total loses one unit's
				// points: with a total of 150 and 50 points per unit, going from 3 to 2 leaves
				// 100.
				if (n > 1) {
					n--;
					shoppingcar_item_num.setText(n + "");
					if(isCheck.get(position)){
						int sum=Integer.parseInt(shopCarActiviy.shoppingcar_total.getText().toString());
						shopCarActiviy.shoppingcar_total.setText((sum-product.getWanbi_points_one())+"");
					}
                    product.setQuantity(n);
                    product.setPrice(n*product.getPrice_one());
                    product.setWanbi_points(product.getWanbi_points_one()*n);
					shoppingcar_item_price.setText(product.getPrice()+ "");
					shoppingcar_item_mibi.setText(product.getWanbi_points() + "");
					AimiThread.updeleteShoppingCarHttp(handler, 0, data);
				}

			}
		});
		final TextView shoppingcar_item_add = (TextView) mViewHolder
				.findViewById(R.id.shoppingcar_item_add);
		shoppingcar_item_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String num = shoppingcar_item_num.getText().toString();
				// There is no upper limit. A selected row adds one unit's points to the total
				// before the product is updated.
				int n = Integer.parseInt(num);
				n++;
				if(isCheck.get(position)){
					int sum=Integer.parseInt(shopCarActiviy.shoppingcar_total.getText().toString());
					shopCarActiviy.shoppingcar_total.setText((sum+product.getWanbi_points_one())+"");
				}
				shoppingcar_item_num.setText(n + "");
                product.setQuantity(n);
				product.setPrice(n*product.getPrice_one());
				product.setWanbi_points(product.getWanbi_points_one()*n);
				shoppingcar_item_price.setText(product.getPrice()+ "");
				shoppingcar_item_mibi.setText(product.getWanbi_points() + "");
				AimiThread.updeleteShoppingCarHttp(handler, 0, data);

			}
		});

		shoppingcar_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CheckBox checkBox=(CheckBox) arg0;
				isCheck.set(position, checkBox.isChecked());

				// n ends just past the last checked row of an unbroken run from the start, so it
				// equals the list size only when every row is checked. That ticks select-all and
				// makes the next select-all press clear everything. The first unchecked row found
				// unticks select-all at once.
				int n=0;
				for(int i=0;i<isCheck.size();i++){
					if(!isCheck.get(i)){
						shopCarActiviy.shoppingcar_selectall.setChecked(false);
						isAllCheck=true;
						break;
					}
					n=i+1;
				}
				if(n==isCheck.size()){
					isAllCheck=false;
					shopCarActiviy.shoppingcar_selectall.setChecked(true);
				}
				// The total is rebuilt from scratch rather than adjusted. Row A with 50 points ×
				// 2, selected, and row B with 30 × 1, not selected, give 100.
				int mWanbi_points=0,txtWanbi_points=0;
				for(int j=0;j<data.size();j++){
					if(isCheck.get(j)){
						mWanbi_points=data.get(j).getWanbi_points_one();
						txtWanbi_points+=mWanbi_points*data.get(j).getQuantity();
					}
				}
			  shopCarActiviy.shoppingcar_total.setText(txtWanbi_points+"");
			  ShopCarAdapter.this.notifyDataSetChanged();
			}
		});

		ImageView shoppingcar_delete=(ImageView) mViewHolder.findViewById(R.id.shoppingcar_delete);
		shoppingcar_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shopCarActiviy.deleteProduct(product);
				
			}
		});
		return mViewHolder;
	}

    //当全选按钮按下设置所有checkbox的状态
	public void setChecked() {
		// Flips between selecting and clearing every row and keeps the select-all box in step. It
		// then recomputes the total from the selected rows, the same way a row tap does. On an
		// empty list only the total is set, to 0.
		if(isAllCheck){
			isAllCheck=false;
			for(int i=0;i<isCheck.size();i++){
				isCheck.set(i,true);
				shopCarActiviy.shoppingcar_selectall.setChecked(true);
			}
		}else{
			isAllCheck=true;
			for(int i=0;i<isCheck.size();i++){
				shopCarActiviy.shoppingcar_selectall.setChecked(false);
				isCheck.set(i,false);
			}
		}
		int mWanbi_points=0,txtWanbi_points=0;
		for(int j=0;j<data.size();j++){
			if(isCheck.get(j)){
				mWanbi_points=data.get(j).getWanbi_points_one();
				txtWanbi_points+=mWanbi_points*data.get(j).getQuantity();
			}
		}
		shopCarActiviy.shoppingcar_total.setText(txtWanbi_points+"");
		ShopCarAdapter.this.notifyDataSetChanged();
    }
}
