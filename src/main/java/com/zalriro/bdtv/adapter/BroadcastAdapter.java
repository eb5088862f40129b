/*
 * Binds a list of channel shelves to the rows of a live list. Each row shows the channel's small
 * poster, the first EPG entry's time as HH:mm and the channel name. The list starts empty, and
 * setDataNotify replaces it and triggers a redraw. Rows reuse their inflated views through a
 * ViewHolder stored as the view's tag.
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
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.util.LittleUtil;
import com.zalriro.bdtv.util.MImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BroadcastAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	
	/**
	 * Starts as an empty list, so getCount is 0 until setDataNotify supplies data; setDataNotify
	 * keeps the caller's list reference rather than copying it.
	 */
	private List<MAMShelves> broadCastList = new ArrayList<MAMShelves>();
	
    private MImageLoader imageLoader;

	public BroadcastAdapter(Context context) {

		mInflater = LayoutInflater.from(context);
		imageLoader = new MImageLoader(context, true);
	}

	@Override
	public int getCount() {
		return broadCastList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the shelf, so getItem yields an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder= null;
		// On first use the row is inflated and its four views are cached in a holder; a recycled
		// view gets its holder back from the tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_live_item, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.live_program_time);
			holder.titleText = (TextView) convertView.findViewById(R.id.live_program_title);
			holder.programNameText = (TextView) convertView.findViewById(R.id.live_program_name);
			holder.leftImage = (ImageView) convertView.findViewById(R.id.live_porgram_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (broadCastList.get(position) != null){
		    imageLoader.displayImage(broadCastList.get(position).getCatalog().getPosters().getSmall(), holder.leftImage);
		    holder.leftImage.setBackgroundResource(R.drawable.imageview_border);
			// The time is set only when EPG data exists; otherwise it is cleared, so a recycled row
			// does not keep the previous row's time.
			if (broadCastList.get(position).getEpgs() != null && broadCastList.get(position).getEpgs().size() > 0) {
				holder.timeText.setText(LittleUtil.getTime(broadCastList.get(position).getEpgs().get(0).getDate(),"HH:mm"));
			} else {
				holder.timeText.setText("");
			}
			// The title and the program name both show the channel name.
			holder.titleText.setText(broadCastList.get(position).getCatalog().getChannelName());
			holder.programNameText.setText(broadCastList.get(position).getCatalog().getChannelName());
		}
		return convertView;
	}
	
	final class ViewHolder {
		private TextView timeText;
		private TextView titleText;
		private TextView programNameText;
		private ImageView leftImage;
	}
	
	/**
	 * Stores the given list and redraws; later changes made to that same list appear only after
	 * another notify.
	 */
	public void setDataNotify(List<MAMShelves> entityList){
		this.broadCastList = entityList;
		this.notifyDataSetChanged();
	}
}
