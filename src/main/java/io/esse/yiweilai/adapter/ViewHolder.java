/*
 * Caches a row's inflated layout and its child views. get inflates once for each new row and
 * stores the holder as the row's tag; later calls read the holder back from the tag. findViewById
 * looks each id up once, then serves it from the SparseArray.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的行视图缓存：保存在行视图的 tag 里，行视图复用时一并复用
 */
public class ViewHolder {
	private SparseArray<View> views = new SparseArray<View>();
	private View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * convertView 为空时加载 layoutId 并新建，否则取出它保存的 ViewHolder
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Assumes every recycled convertView was made by this class; a view whose tag is something
		// else fails the cast.
		return (ViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}
}
