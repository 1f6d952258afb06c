/*
 * Supplies list rows from the data list: getCount reports its size, and getView asks the
 * subclass's getViewHolder for the row and returns that holder's root view.
 */
package io.esse.yiweilai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类在构造方法里给 data 赋值，并在 getViewHolder 里绑定一行
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {
	protected List<T> data;

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before a subclass assigns
		// data.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewHolder(convertView, parent, position).getConvertView();
	}

	/**
	 * 用 ViewHolder.get 取得（或复用）这一行并绑定数据
	 */
	public abstract ViewHolder getViewHolder(View convertView, ViewGroup parent, int position);
}
