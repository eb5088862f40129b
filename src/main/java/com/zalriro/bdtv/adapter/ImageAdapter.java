/*
 * Supplies a set of images, with one pre-built ImageView per URL, and reports taps by position to
 * a single listener. updateImageList rebuilds the views and starts loading each image. getView
 * returns the stored view for a position; when there are no stored views it returns a placeholder
 * with the launcher icon as its background.
 */
package com.zalriro.bdtv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.util.MImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private static final int loadingImgRes = R.drawable.ic_launcher;
	private Context context;
	/**
	 * Holds the image views; each position maps to exactly one view, created in updateImageList.
	 */
	private ArrayList<ImageView> imageList;
	private ItemClickListener itemClickListener;

	public ImageAdapter(Context context) {
		this.context = context;
		imageList = new ArrayList<ImageView>();
	}

	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}
	
	public Object getItem(int position) {
		return imageList == null ? null : imageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears the views and refills them in URL order without notifying the adapter, so a redraw
	 * needs a separate notifyDataSetChanged.
	 */
	public void updateImageList(String[] urls) {

		if (imageList == null) {
			imageList = new ArrayList<ImageView>();
		} else {
			imageList.clear();
		}

		MImageLoader imageLoader = new MImageLoader(context, false);
		for (int i = 0; i < urls.length; i++) {
			ImageView imageTmp = new ImageView(context);
			imageLoader.displayImage(urls[i], imageTmp);
			imageList.add(imageTmp);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (imageList != null && !imageList.isEmpty()) {

			// Each position has its own pre-built view, returned even when a recycled view is
			// offered, so the image shown is always this position's.
			convertView = imageList.get(position);

		} else {

			if (convertView == null) {
				convertView = new ImageView(context);
			}

			((ImageView) convertView).setBackgroundResource(loadingImgRes);
		}
		
		// The listener is attached again on every call so it reports the position being returned;
		// a tap when no listener has been set does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}
	
	public void setOnItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
		
	}
	
	public interface ItemClickListener{
		void onItemClick(int position);
	}

}
