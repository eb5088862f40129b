/*
 * ViewPager whose swipe gestures can be switched off, leaving only page changes made in code.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的 ViewPager：setScrollable(false) 后只能用代码切页
 */
public class ControlScrollPager extends ViewPager {

	private boolean scrollable = true;

	public ControlScrollPager(Context context) {
		super(context);
	}

	public ControlScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so while swiping is disabled the pager never sees the event and
		// never starts a drag.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the touch to the parent.
		return scrollable && super.onTouchEvent(ev);
	}
}
