/*
 * Adapts a growing list of maps into image rows. Maps are appended through addObject, and getView
 * inflates image_list for each position. The map's "image" value is passed to the shared
 * ImageLoader with placeholder and caching options, and the item id is simply the position.
 */
package com.tallerix.yb.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tallerix.yb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页焦点图适配器，每项为 image、title、content
 */
public class FocusAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public FocusAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends in call order without checking for duplicates; the caller must notify the list
	 * itself if data changes after display.
	 */
	public void addObject(Map<String, Object> map) {
		list.add(map);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.image_list, parent, false);
		ImageView img = (ImageView) view.findViewById(R.id.imageList_img);
		// def_load shows while loading and def_logo on an empty URI or a failed load; RGB_565 uses
		// 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.def_load)
				.showImageForEmptyUri(R.drawable.def_logo).showImageOnFail(R.drawable.def_logo)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Each map must hold a non-null "image" entry, because toString() is called on it
		// directly.
		ImageLoader.getInstance().displayImage(list.get(position).get("image").toString(), img, options);
		return view;
	}
}
