/*
 * Lists one channel shelf's program schedule, taken from its first EPG group. Each row is marked
 * as a past program open for replay, as the live program or as an upcoming one. The split comes
 * from the channel's current index in the shared AppData.liveEpgMap, which is read again on every
 * row bind, so updating that map and then calling notifyDataSetChanged or setData recolors the
 * rows. Each row also shows the start time as HH:mm and the program name.
 */
package com.zalriro.bdtv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.common.AppData;
import com.zalriro.bdtv.util.LittleUtil;

public class EpgListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MAMShelves videoInfo;
    /**
     * Holds the live index read for the most recently bound row; every getView call overwrites it
     * before using it, and -1 means no live program.
     */
    private int currPos = -1;
    private Context ctx;

    public EpgListAdapter(Context context,MAMShelves epgList) {
        this.videoInfo = epgList;
        mInflater = LayoutInflater.from(context);
        this.ctx = context;        
    }

    @Override
    public int getCount() {
    	// The row count is the size of the first EPG group's program list, and a null shelf or a
    	// shelf with no groups gives 0; for example, one group holding 12 programs gives 12 rows.
    	return videoInfo == null || videoInfo.getEpgs().size() == 0 ? 0 : videoInfo.getEpgs().get(0).getEpg().size();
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.list_epg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.liveprogram_time = (TextView) convertView.findViewById(R.id.artcle_time_txt);
            viewHolder.liveprogram_name = (TextView) convertView.findViewById(R.id.artcle_title_txt);
            viewHolder.liveprogram_state = (TextView) convertView.findViewById(R.id.artcle_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Rows are bound only when the first group holds at least one program.
        if(videoInfo.getEpgs().get(0).getEpg()!=null&&videoInfo.getEpgs().get(0).getEpg().size()>0){
        	viewHolder.liveprogram_time.setText(LittleUtil.getTime(videoInfo.getEpgs().get(0).getEpg().get(position).getStarttime(),"HH:mm"));
            viewHolder.liveprogram_name.setText(videoInfo.getEpgs().get(0).getEpg().get(position).getName());
	        // The live index is looked up by the channel's uuid; a missing entry gives -1.
	        if(AppData.liveEpgMap.get(videoInfo.getUuid()) != null){
	        	currPos=AppData.liveEpgMap.get(videoInfo.getUuid()).intValue();
	        }else{
	        	currPos=-1;
	        }      
	        // A three-way split on the live index: with currPos 3, rows 0 to 2 are replay, row 3
	        // is live and rows 4 onward are upcoming, while -1 makes every row upcoming. Each
	        // branch sets the label, its background and all three text colors, so a recycled row
	        // takes on its new state's look completely.
	        if(position < currPos){
	        	// Past programs get gray time and name, and a yellow label on the replay
	        	// background.
	        	viewHolder.liveprogram_state.setText("回看");
		        viewHolder.liveprogram_state.setBackgroundResource(R.drawable.live_look_back);
		        viewHolder.liveprogram_time.setTextColor(ctx.getResources().getColor(R.color.bottom_txt_gray));
		        viewHolder.liveprogram_name.setTextColor(ctx.getResources().getColor(R.color.bottom_txt_gray));
		        viewHolder.liveprogram_state.setTextColor(ctx.getResources().getColor(R.color.top_title_yellow));
	        }else if( position == currPos){
	        	// The live program is shown in red in all three views.
	        	viewHolder.liveprogram_state.setText("正在直播");
	        	// Transparent, clearing the replay background a recycled row may carry.
	        	viewHolder.liveprogram_state.setBackgroundColor(Color.TRANSPARENT); 
                viewHolder.liveprogram_time.setTextColor(Color.RED);
                viewHolder.liveprogram_name.setTextColor(Color.RED);
                viewHolder.liveprogram_state.setTextColor(Color.RED);
	        }else{
	        	viewHolder.liveprogram_state.setText("预告");
                viewHolder.liveprogram_state.setBackgroundColor(Color.TRANSPARENT); 
                viewHolder.liveprogram_time.setTextColor(ctx.getResources().getColor(R.color.bottom_txt_gray));
                viewHolder.liveprogram_name.setTextColor(ctx.getResources().getColor(R.color.bottom_txt_gray));
                viewHolder.liveprogram_state.setTextColor(ctx.getResources().getColor(R.color.bottom_txt_gray));
	        }
        }  
        return convertView;
    }
    
    /**
     * Swapping the shelf redraws the rows, which read the new channel's live index (-1 without
     * one).
     */
    public void setData(MAMShelves info){
    	this.videoInfo = info;
    	this.notifyDataSetChanged();
    }
    
    static class ViewHolder {
        public TextView liveprogram_time;
        public TextView liveprogram_name;
        public TextView liveprogram_state;
    }
}
