/*
 * Shows product category names in filterright_item rows and highlights the row at selectedPosition
 * with a colored name and a visible image. selectedPosition starts at -1, which matches no row,
 * until setSelectedPosition is called.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.ProductCategory;

import java.util.List;

public class ProductCategoryAdapter extends BaseArrayListAdapter<ProductCategory> {

	private Context context;
	private int selectedPosition=-1;
	
	public ProductCategoryAdapter(Context context,List<ProductCategory> list) {
		this.context=context;
		this.data=list;
	}
	
	/**
	 * Only stores the index. The highlight moves when rows are bound again, not at this call.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,int position) {
		ProductCategory productCategory = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(context, convertView, parent,R.layout.filterright_item);
		TextView filterright_tv=mViewHolder.findViewById(R.id.filterright_tv);
		filterright_tv.setText(productCategory.getName());
		ImageView filter_img=mViewHolder.findViewById(R.id.filter_img);
		// Both branches set the color and the visibility, so a recycled row never keeps an earlier
		// highlight. INVISIBLE keeps the image's space, so the names stay aligned.
		if(selectedPosition==position){
			filterright_tv.setTextColor(0xff6fb82c);
			filter_img.setVisibility(View.VISIBLE);
		}else{
			filterright_tv.setTextColor(0xff000000);
			filter_img.setVisibility(View.INVISIBLE);
		}
		return mViewHolder;
	}

}
