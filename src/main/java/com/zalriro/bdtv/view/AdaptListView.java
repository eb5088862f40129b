/*
 * ListView that sizes itself to the total height of all its rows.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 适应高度的ListView（放在 ScrollView 里时展开全部行）, measured like AdaptGridView
 */
public class AdaptListView extends ListView {

	public AdaptListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有行都展开显示
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is large enough never to limit the height and still fits the
		// spec's size bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
