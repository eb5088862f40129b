/*
 * Adapts a list of CommonClickPlayItem to grid cells that show each item's small catalog poster
 * and its title. setData swaps the list reference and redraws. getView reuses inflated cells
 * through a ViewHolder kept in the view tag, and loads posters through one MImageLoader created
 * with placeholders turned on.
 */
package com.zalriro.bdtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.CommonClickPlayItem;
import com.zalriro.bdtv.bean.MAMCatalogBase;
import com.zalriro.bdtv.util.MImageLoader;

import java.util.List;

/**
 * 点播首页栏目中的视频网格：海报 + 标题
 */
public class ClickGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommonClickPlayItem> dataList;
	private MImageLoader imageLoader;

	public ClickGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		imageLoader = new MImageLoader(context, true);
	}

	/**
	 * Replaces the data reference; null empties the grid.
	 */
	public void setData(List<CommonClickPlayItem> data) {
		this.dataList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid never asks getView for a row.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without attaching; the grid adds the cell itself.
			convertView = mInflater.inflate(R.layout.grid_click_play_item, parent, false);
			holder = new ViewHolder();
			holder.posterImg = (ImageView) convertView.findViewById(R.id.news_item_img);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.news_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommonClickPlayItem item = dataList.get(position);
		// A null item or catalog gives a placeholder poster and an empty title, so a reused cell
		// never keeps the previous row's content.
		MAMCatalogBase catalog = item == null ? null : item.getCatalog();
		String poster = null;
		if (catalog != null && catalog.getPosters() != null) {
			poster = catalog.getPosters().getSmall();
		}
		// 没有海报时 displayImage 只显示占位图，复用的格子不会留着别的图
		imageLoader.displayImage(poster, holder.posterImg);
		holder.titleTxt.setText(catalog == null ? "" : catalog.getTitle());

		return convertView;
	}

	final class ViewHolder {
		public ImageView posterImg;
		public TextView titleTxt;
	}
}
