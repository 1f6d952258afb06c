/*
 * Lists shipping addresses with a checkbox per row that acts as a single choice. flags holds one
 * Boolean per address, seeded from each address's isDefault in the constructor or in setFlag, and
 * getViewHolder reads it to tick each row. A tap goes through setChecked, which rewrites flags and
 * redraws the list. The edit text opens ChangeSaActivity for that row's address.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.ShoppingAddress;
import io.esse.yiweilai.ui.ChangeSaActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopAdressAdapter extends BaseArrayListAdapter<ShoppingAddress> {
	private Context mContext;
	/**
	 * Must hold exactly one entry per item in data, because each row reads flags.get(position);
	 * call setFlag after data changes size.
	 */
	public ArrayList<Boolean> flags;

	public ShopAdressAdapter(Context context, List<ShoppingAddress> shoppingAddresses) {

		this.mContext = context;
		this.data = shoppingAddresses;
		flags=new ArrayList<Boolean>();
        for (int i = 0; i < shoppingAddresses.size(); i++) 
    	{
            flags.add(data.get(i).isDefault());
        }
	}
	/**
	 * Rebuilds flags from the current isDefault values, which drops any ticks made in the list
	 * since then.
	 */
	public void setFlag(){
		flags.clear();
	   for(int i=0;i<data.size();i++){
		   flags.add(data.get(i).isDefault());

	   }
	}
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {
		final ShoppingAddress shoppingAddress = data
				.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.shoppingaddress_item);
		TextView shadd_receiver = (TextView) mViewHolder
				.findViewById(R.id.shadd_receiver);
		shadd_receiver.setText(shoppingAddress.getName());
		TextView shadd_phone = (TextView) mViewHolder
				.findViewById(R.id.shadd_phone);
		shadd_phone.setText(shoppingAddress.getPhone());
		TextView shadd_address = (TextView) mViewHolder
				.findViewById(R.id.shadd_address);
		shadd_address.setText(shoppingAddress.getAddress());
		TextView shadd_time = (TextView) mViewHolder
				.findViewById(R.id.shadd_time);
   		TextView shadd_editor = (TextView) mViewHolder.findViewById(R.id.shadd_editor);
		shadd_editor.setOnClickListener(new View.OnClickListener()  {  
            @Override  
            public void onClick(View v) {  
                Intent intent = new Intent(mContext, ChangeSaActivity.class);
                // The whole address object goes to the edit screen under the key
                // "shoppingAddress".
                intent.putExtra("shoppingAddress", shoppingAddress);
                mContext.startActivity(intent);
                
            }
        });

		

        CheckBox address_choose = (CheckBox) mViewHolder.findViewById(R.id.address_choose);
        address_choose.setChecked(flags.get(position));
        address_choose.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)
            {
                CheckBox cb = (CheckBox) v;
                setChecked(cb.isChecked(), position); 
            } 
        });
		
		return mViewHolder;
	}
	  /**
	   * Keeps at most one tick. The tapped row takes the box's new state and every other row is
	   * cleared. With flags [true, false, false], ticking row 2 gives [false, false, true], and
	   * unticking it again gives all false. Only flags changes; the addresses' isDefault values
	   * stay as they were.
	   */
	  public void setChecked(boolean isChecked, int position){
	        for(int i=0; i<flags.size(); i++){
	        	if(position==i){
	        		flags.set(position, isChecked);
	        	}else{
	        		flags.set(i,false);
	        	}
	        
	        }
	        notifyDataSetChanged();
	        
	    }
  
}
