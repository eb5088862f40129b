/*
 * Shows playable items as rows with a poster, a title and a description, and opens a program
 * detail screen when a row's content area is tapped. Data arrives through setData, which keeps the
 * list and redraws; a null list gives no rows. Each getView call binds the row and attaches a new
 * click listener that holds that row's position.
 */
package com.zalriro.bdtv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.activity.ProgramDetailActivity;
import com.zalriro.bdtv.bean.CommonClickPlayItem;
import com.zalriro.bdtv.util.MImageLoader;

import java.util.List;

public class ClickCommonAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<CommonClickPlayItem> dataList;

    private MImageLoader imageLoader;

    public ClickCommonAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        imageLoader = new MImageLoader(context, true);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, which is the state before setData, counts as zero rows.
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
    	ViewHolder holder= null;
        // Inflates a new row once and caches its views in a holder kept as the tag; recycled rows
        // read the holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_main_wonder_item, null);
            holder = new ViewHolder();
            holder.programImg = (ImageView) convertView.findViewById(R.id.wonder_content_image);
            holder.contentTitle = (TextView) convertView.findViewById(R.id.wonder_content_txt_top);
            holder.subTitle = (TextView) convertView.findViewById(R.id.wonder_content_txt_down);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.wonder_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if(dataList != null){
        	 // A null or empty small-poster URL shows the built-in small loading icon instead,
        	 // which also replaces any image a recycled row still carries.
        	 if (dataList.get(position).getCatalog().getPosters().getSmall() != null && !"".equals(dataList.get(position).getCatalog().getPosters().getSmall())) {
                 imageLoader.displayImage(dataList.get(position).getCatalog().getPosters().getSmall(), holder.programImg);
             } else {
             	holder.programImg.setImageResource(R.drawable.icon_load_small);
             }
             holder.contentTitle.setText(dataList.get(position).getCatalog().getTitle());
             holder.subTitle.setText(dataList.get(position).getCatalog().getDescription());
             // A new listener is set on every bind and replaces the one from the row's earlier
             // position, so a tap opens the item at the position this row now shows.
             holder.contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// The whole item goes into the intent under the key programDetailInfo, and
						// the list is read when the row is tapped, not when it is bound.
						intent.putExtra("programDetailInfo", dataList.get(position));
						intent.setClass(context, ProgramDetailActivity.class);
						context.startActivity(intent);
					}
				});
        }

        return convertView;
    }
    
    /**
     * Keeps the caller's list reference and triggers a redraw; passing null empties the list.
     */
    public void setData(List<CommonClickPlayItem> entity){
    	this.dataList = entity;
    	this.notifyDataSetChanged();
    }
    
    final class ViewHolder {
        public ImageView programImg;
        public TextView contentTitle;
        public TextView subTitle;
        public RelativeLayout contentLayout;
    }
}
