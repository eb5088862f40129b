/*
 * Lists the channels for switching playback on a live detail screen, drawing from one of two
 * shared AppData lists chosen by LiveFragment.isTvLive. Each row shows the poster, the first EPG
 * entry's time as HH:mm and the channel name. A tap hands the row's shelf to the change-program
 * listener. The source list is chosen again on every getCount and getView call, so changing the
 * flag switches the rows at the next redraw.
 */
package com.zalriro.bdtv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.activity.LiveDetailActivity;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.fragment.LiveFragment;
import com.zalriro.bdtv.util.LittleUtil;
import com.zalriro.bdtv.util.MImageLoader;

import java.util.List;

public class SubLiveAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Not owned by this adapter: it points to whichever AppData list was last chosen, and click
	 * handlers read it at tap time.
	 */
	private List<MAMShelves> dataList;
	private MImageLoader imageLoader;
	private LiveDetailActivity.OnChangeProgramListener programChangeListener;

	public SubLiveAdapter(Context context,LiveDetailActivity.OnChangeProgramListener programChangeListener) {
		mInflater = LayoutInflater.from(context);
		imageLoader = new MImageLoader(context, true);
		this.programChangeListener=programChangeListener;
	}

	@Override
	public int getCount() {
		// A set TV flag selects the live list and otherwise the broadcast list is used; a null
		// source counts as zero rows.
		if(LiveFragment.isTvLive){
			dataList = AppData.liveRadioList;
		}else{
			dataList = AppData.broadcastRadioList;
		}
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder= null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_sub_live_item, null);
			viewHolder = new ViewHolder();
			viewHolder.changeprogram_image = (ImageView) convertView.findViewById(R.id.artcle_author_head);
			viewHolder.changeprogram_time = (TextView) convertView.findViewById(R.id.livetime);
			viewHolder.changeprogram_name = (TextView) convertView.findViewById(R.id.artcle_textview1);
			viewHolder.changeprogram_advance = (TextView) convertView.findViewById(R.id.advance);
			viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list is chosen again before binding so the row matches the count computed from the
		// same flag.
		if(LiveFragment.isTvLive){
			dataList = AppData.liveRadioList;
		}else{
			dataList = AppData.broadcastRadioList;
		}
		if(this.dataList!=null){
			imageLoader.displayImage(dataList.get(position).getCatalog().getPosters().getSmall(), viewHolder.changeprogram_image);
			// With no EPG entries the time is cleared, so a recycled row does not show another
			// channel's time.
			if (dataList.get(position).getEpgs() != null && dataList.get(position).getEpgs().size() > 0) {
				viewHolder.changeprogram_time.setText(LittleUtil.getTime(dataList.get(position).getEpgs().get(0).getDate(),"HH:mm"));
			} else {
				viewHolder.changeprogram_time.setText("");
			}
			viewHolder.changeprogram_name.setText(dataList.get(position).getCatalog().getChannelName());		
			viewHolder.changeprogram_advance.setText("");		
			viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The list is read at tap time: if it has shrunk below this position or holds
					// null there, the listener receives null instead of a shelf, so it must accept
					// null.
					if(dataList==null||position>=dataList.size()||dataList.get(position)==null){
						programChangeListener.onProgramChanged(null);
					}else{
						programChangeListener.onProgramChanged(dataList.get(position));
					}
				}
			});
		}
		return convertView;
	}
	
	static class ViewHolder{
		 private ImageView changeprogram_image;
		 private TextView  changeprogram_time,changeprogram_name;
		 private TextView  changeprogram_advance;
		 private RelativeLayout contentLayout;
	}

}
