/*
 * Pull-to-refresh container. init inflates a header and adds it as child 0, with a negative top
 * margin equal to its height so it is hidden. The content is expected at child 1, and a footer can
 * be appended. onInterceptTouchEvent asks canScroll whether the content is at its top or bottom
 * and then claims the drag. onTouchEvent shifts the header's topMargin through doMovement. On
 * release, fling picks refresh, footer load or snap-back, and computeScroll animates the margin
 * through the Scroller. Callers end a load with finishRefresh.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.util.LittleUtil;

import java.util.Date;

public class RefreshableView extends LinearLayout {
	/**
	 * 顶部布局文件
	 */
	private View refreshView;
	
	/**
	 * 底部布局文件
	 */
	private View refreshBottomView;
	
	/**
	 * 指示下拉和释放的转向显示
	 */
	private ImageView refreshIndicatorView;
	private ProgressBar topRefreshBar;
	private TextView timeTextView;
	private TextView downTextView;
	private TextView bottomTip;
	private Context mContext;
	private Scroller scroller;
	/**
	 * Raw Y of the previous event, shared by both touch handlers so deltas continue when the
	 * gesture moves from intercept to onTouchEvent.
	 */
	private int lastY;
	/**
	 * Resting top margin of the header: the negative of its height (-56dp in px), which hides it
	 * just above the content.
	 */
	private int refreshTargetTop = 0;
	private boolean isRefreshFooterEnabled = false;
	/**
	 * Twice refreshTargetTop. A header margin below this means the content has been dragged up one
	 * header height past rest, enough to load the footer.
	 */
	private int refreshFooterMargin = 0;
	
	/**
	 * 上次更新时间
	 */
	private Long refreshTime = null;
	
	private RefreshListener refreshListener;
	private RefreshFooterListener refreshFooterListener;
	
	/**
	 * 是否正在滑动
	 */
	private boolean isDragging = false;
	
	/**
	 * 下拉刷新是否准备好
	 */
	private boolean isRefreshEnabled = true;
	
	/**
	 * 下拉刷新是否正在刷新
	 */
	private boolean isRefreshing = false;
	private String downTextString;
	private String releaseTextString;

	
	/**
	 * 默认加载内容是否可以上拉
	 */
	private boolean canPullUp = false;

	/**
	 * 默认加载内容是否可以下拉
	 */
	private boolean canPullDown = true;


	public RefreshableView(Context context) {
		super(context);
		mContext = context;
		refreshTargetTop = LittleUtil.dip2px(context, -56);
		refreshFooterMargin = refreshTargetTop*2;
		init();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		refreshTargetTop = LittleUtil.dip2px(context, -56);
		refreshFooterMargin = refreshTargetTop*2;
		init();
	}

	private void init() {
		scroller = new Scroller(mContext);
		// Inflated without a parent, so the header's size and margin come only from the params
		// built below.
		refreshView = LayoutInflater.from(mContext).inflate(R.layout.refresh_top_item, null);
		refreshIndicatorView = (ImageView) refreshView.findViewById(R.id.indicator);
		topRefreshBar = (ProgressBar) refreshView.findViewById(R.id.progress);
		downTextView = (TextView) refreshView.findViewById(R.id.refresh_hint);
		timeTextView = (TextView) refreshView.findViewById(R.id.refresh_time);

		// Header height equals the hidden distance, so topMargin 0 means fully shown and any
		// positive margin means pulled past its height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, -refreshTargetTop);
		lp.topMargin = refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		addView(refreshView, lp);


		downTextString = mContext.getResources().getString(R.string.refresh_down_text);
		releaseTextString = mContext.getResources().getString(R.string.refresh_release_text);
	}

	/**
	 * 默认不加载底部View
	 */
	public void addRefreshBottomView() {
		// Appended after the existing children, so it sits below the content that canScroll reads
		// at index 1.
		refreshBottomView = LayoutInflater.from(mContext).inflate(R.layout.refresh_footer, null);
		bottomTip = (TextView) refreshBottomView.findViewById(R.id.refresh_tip);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, -refreshTargetTop);
		addView(refreshBottomView, lp);
		isRefreshFooterEnabled = true;
	}
	
	/**
	 * 默认不刷新底部
	 */
	public boolean isRefreshBottomEnable() {
		return isRefreshFooterEnabled;
	}
	
	/**
	 * 是否刷新底部
	 * @param isRefreshBottomEnable
	 */
	public void setRefreshBottomEnable(boolean isRefreshBottomEnable) {
		// doMovement and refreshFooter write to bottomTip whenever the flag is set, so the footer
		// must exist first.
		if(refreshBottomView == null) {
			throw new RuntimeException("U must addRefreshBottomView() first!");
		}
		isRefreshFooterEnabled = isRefreshBottomEnable;
	}

	private void setRefreshText(String time) {
		timeTextView.setText(time);
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}
	
	public boolean isRefreshEnabled() {
		return isRefreshEnabled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen Y keeps the delta independent of this view's own children moving under the
		// finger.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int m = y - lastY;
            if (m < 6 && m > -6 || !isDragging) {
                doMovement(m);
            }
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			fling();
			break;
		}
		// Every event is consumed, so once intercepted the whole gesture stays with this view.
		return true;
	}

	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		
		// Releasing with topMargin above 0 (header fully shown) starts a refresh; otherwise the
		// header slides back.
		if(isRefreshEnabled && canPullDown) {
			if (lp.topMargin > 0) {
				refresh();
			} else {
				returnInitState();
			}
		}
		if(isRefreshFooterEnabled && canPullUp) {
			// Releasing with the header below refreshFooterMargin loads the footer; otherwise it
			// returns to rest.
			if (lp.topMargin < refreshFooterMargin) {
				refreshFooter();
			} else {
				returnInitState();
			}
		}
		
	}



	private void returnInitState() {
		
		if(isRefreshEnabled || isRefreshFooterEnabled) {
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
					.getLayoutParams();
			int i = lp.topMargin;
			// Animates from the current margin to refreshTargetTop, and computeScroll applies each
			// step. Example: margin 30 with target -150 scrolls by -180.
			scroller.startScroll(0, i, 0, refreshTargetTop - i);
			invalidate();
		}
	}


	private void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		int topMargin = lp.topMargin;
		refreshIndicatorView.setVisibility(View.GONE);
		topRefreshBar.setVisibility(View.VISIBLE);
		downTextView.setText(R.string.is_refreshing);

		// Scrolls to margin 0, leaving the header fully visible with its progress bar until
		// finishRefresh hides it.
		scroller.startScroll(0, topMargin, 0, -topMargin);
		invalidate();
		if (refreshListener != null) {
			// Set only when a listener exists, so without one isRefreshing stays false; set first,
			// so a listener that calls finishRefresh at once leaves it false.
			isRefreshing = true;
			refreshListener.onRefresh(this);
		}
	}
	
	
	private void refreshFooter() {
		bottomTip.setText("正在加载");
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		// Jumps straight to refreshFooterMargin without animation, holding the footer in view
		// while loading.
		lp.topMargin = refreshFooterMargin;
		refreshView.setLayoutParams(lp);
		refreshView.invalidate();
		invalidate();
		if (refreshFooterListener != null) {
			isRefreshing = true;
			refreshFooterListener.onRefresh(this);
		}
	}
	
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int i = this.scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.refreshView
					.getLayoutParams();
			// Clamps at refreshTargetTop, so an animation starting below it, such as a return from
			// the footer margin, lands at rest on the first step.
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;
			this.refreshView.setLayoutParams(lp);
			this.refreshView.invalidate();
			invalidate();
		}
	}
	

	private void doMovement(int moveY) {
		// Applies 30% of the finger travel to give the drag resistance. A 10px step moves the
		// margin 3px; for a 5px step, -100 + 1.5 truncates to -98.
		float f = moveY*0.3f;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		
		if(isRefreshEnabled || isRefreshFooterEnabled) {
			int i = (int) (lp.topMargin +f);
			lp.topMargin = i;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		}
		if(isRefreshEnabled) {
			if (refreshTime != null) {
				setRefreshTime(refreshTime);
			}
			downTextView.setVisibility(View.VISIBLE);
			refreshIndicatorView.setVisibility(View.VISIBLE);
			topRefreshBar.setVisibility(View.GONE);
			// The label and arrow flip at margin 0, the same threshold fling uses to start a
			// refresh.
			if (lp.topMargin > 0) {
				downTextView.setText(releaseTextString);
				refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
			} else {
				downTextView.setText(downTextString);
				refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
			}
		}
		if(isRefreshFooterEnabled) {
			// Uses the same refreshFooterMargin threshold as fling, so the tip shows what a
			// release would do.
			if (lp.topMargin < refreshFooterMargin) {
				bottomTip.setText("松开加载");
			} else {
				bottomTip.setText("上拉加载");
			}
			
		}
	}

	public void setRefreshEnabled(boolean refreshEnabled) {
		this.isRefreshEnabled = refreshEnabled;
	}
	
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	public void setRefreshFooterListener(RefreshFooterListener refreshFooterListener) {
		this.refreshFooterListener = refreshFooterListener;
	}
	
	
	private void setRefreshTime(Long time) {
		refreshTime = time;
	}

	public void finishRefresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		// Animates from the current margin back to refreshTargetTop.
		int i = lp.topMargin;
		refreshIndicatorView.setVisibility(View.VISIBLE);
		topRefreshBar.setVisibility(View.GONE);
		setRefreshText("最近更新:"
				+ new Date().toLocaleString());
		scroller.startScroll(0, i, 0, refreshTargetTop - i);
		invalidate();
		// The header text set by refresh stays until the next drag, when doMovement rewrites it.
		isRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;
		int action = event.getAction();
		int y = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is updated on every move, so m is the step since the previous event; a drag is
			// claimed only when one step exceeds 6px.
			int m = y - lastY;
			lastY = y;
			// canScroll runs before canPullDown is read, so the flag tested is the one it has just
			// set. The assignments then make the two flags opposite, so fling acts in only one
			// direction.
			if(isRefreshEnabled && canScroll() && canPullDown && m > 6) {
				canPullDown = true;
				canPullUp = !canPullDown;
				intercepted = true;
			} else if(isRefreshFooterEnabled && canScroll() && canPullUp && m < -6) {
				canPullDown = false;
				canPullUp = !canPullDown;
				intercepted = true;
            } else {
            	intercepted = false;
            }
			break;
		case MotionEvent.ACTION_UP:
			intercepted = false;
			break;
		}
		return intercepted;
	}

	
	/**
	 * 是否应该到了父View,即RefreshableView滑动
	 */
	private boolean canScroll() {
		// Child 0 is the header, so the content is child 1; with no content nothing can be pulled.
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				int childCount = ((ListView) childView).getChildCount();
		        // A list with no laid-out rows cannot be pulled either way.
		        if (childCount == 0) {
		            return false;
		        }
		        int firstPosition = ((ListView) childView).getFirstVisiblePosition();
		        int lastPosition = ((ListView) childView).getLastVisiblePosition();
		        int adapterCount = ((ListView) childView).getCount();
				
				
				// At the top only when the first row's top sits on the padding, so no part of it
				// is scrolled out. A list shorter than the view is at its end too, so it can also be
				// pulled up.
				if(isRefreshEnabled && firstPosition == 0 && ((ListView) childView).getChildAt(0).getTop() == ((ListView) childView).getPaddingTop()) {
					canPullDown = true;
					canPullUp = lastPosition == adapterCount-1 && ((ListView) childView).getChildAt(childCount-1).getBottom() <= ((ListView) childView).getHeight() - ((ListView) childView).getPaddingBottom();
					return canPullDown;
				} 
				// The list's getBottom is in this view's coordinates and the row's is in the
				// list's own. With the header at rest, the test holds when the last row ends
				// exactly at the list's bottom padding.
				if(isRefreshFooterEnabled && lastPosition == adapterCount-1) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((ListView) childView).getLayoutParams();
					int bottom = ((ListView) childView).getBottom() - ((ListView) childView).getChildAt(childCount-1).getBottom();
					int refreshViewMargin = params.topMargin + ((ListView) childView).getPaddingBottom();
					if(bottom == refreshViewMargin) {
						canPullUp = true;
						canPullDown = !canPullUp;
						return canPullUp;
					}
				}
				
				return false;
			} else if (childView instanceof ScrollView) {
				if(isRefreshEnabled) {
					if (((ScrollView) childView).getScrollY() == 0) {
						canPullDown = true;
						// At scroll 0, content no taller than this view is also at its end, so
						// pulling up is allowed too.
						canPullUp = ((ScrollView) childView).getChildAt(0) != null && ((ScrollView) childView).getChildAt(0).getHeight() <= this.getHeight();
						return canPullDown;
					} 
				}
				if(isRefreshFooterEnabled) {
					View child = ((ScrollView)childView).getChildAt(0);
					if(child != null) {
						int scrollY = ((ScrollView)childView).getScrollY();
						int childH = child.getHeight();
						int thisH = this.getHeight();
						// At the bottom once the scroll reaches the content height minus this
						// view's height. Example: content 2000 and view 800 need scrollY of 1200
						// or more.
						canPullUp = scrollY >= childH - thisH;
						canPullDown = !canPullUp;
						return canPullUp;
					}
				}
				return false;
			} else if (childView instanceof WebView) {
				// Same top and bottom tests as the ScrollView branch, using the WebView's first
				// child for the content height.
				if(isRefreshEnabled) {
					if (((WebView) childView).getScrollY() == 0) {
						canPullDown = true;
						canPullUp = ((WebView) childView).getChildAt(0) != null && ((WebView) childView).getChildAt(0).getHeight() <= this.getHeight();
						return canPullDown;
					} 
				}
				if(isRefreshFooterEnabled) {
					View child = ((WebView)childView).getChildAt(0);
					if(child != null) {
						int scrollY = ((WebView)childView).getScrollY();
						int childH = child.getHeight();
						int thisH = this.getHeight();
						canPullUp = scrollY >= childH - thisH;
						canPullDown = !canPullUp;
						return canPullUp;
					}
				}
				return false;
			} else if (childView instanceof GridView) {
				
				// Same top and bottom tests as the ListView branch.
				int firstPosition = ((GridView) childView).getFirstVisiblePosition();
				
				int childCount = ((GridView) childView).getChildCount();
		        if (childCount == 0) {
		            return false;
		        }
		        
		        int lastPosition = ((GridView) childView).getLastVisiblePosition();
		        int adapterCount = ((GridView) childView).getCount();
				
				
				if(isRefreshEnabled && firstPosition == 0 && ((GridView) childView).getChildAt(0).getTop() == ((GridView) childView).getPaddingTop()) {
					canPullDown = true;
					canPullUp = lastPosition == adapterCount-1 && ((GridView) childView).getChildAt(childCount-1).getBottom() <= ((GridView) childView).getHeight() - ((GridView) childView).getPaddingBottom();
					return canPullDown;
				} 
				if(isRefreshFooterEnabled && lastPosition == adapterCount-1) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((GridView) childView).getLayoutParams();
					System.out.println("1111111111111111111111111111");
					System.out.println("childCount:" + childCount);
					System.out.println( ((GridView) childView).getBottom());
					System.out.println( ((GridView) childView).getChildAt(childCount-1).getBottom());
					System.out.println( params.topMargin );
					System.out.println( ((GridView) childView).getPaddingBottom());
					System.out.println( LittleUtil.dip2px(this.getContext(),48) );
					if(((GridView) childView).getBottom() - ((GridView) childView).getChildAt(childCount-1).getBottom()
							== params.topMargin + ((GridView) childView).getPaddingBottom()) {
						canPullUp = true;
						canPullDown = !canPullUp;
						return canPullUp;
					}
				}
				return false;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Called when a pull-down is released past margin 0. The header stays shown until
	 * finishRefresh is called.
	 */
	public static interface RefreshListener {

		public void onRefresh(RefreshableView view);

	}
	
	/**
	 * Called from refreshFooter while the footer is held in view; finishRefresh returns the header
	 * to rest.
	 */
	public static interface RefreshFooterListener {
		
		public void onRefresh(RefreshableView view);

	}
}
