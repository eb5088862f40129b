/*
 * ViewFlow subclass that decides, on each intercepted touch event, whether its parent may take the
 * gesture. ACTION_DOWN records the start point. Each ACTION_MOVE compares the distance travelled
 * with LIMIT_DISTANCE and the dominant axis. The result goes to the parent's
 * requestDisallowInterceptTouchEvent before the normal ViewFlow interception runs.
 */
package com.zalriro.bdtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MViewFlow extends ViewFlow{
	/**
	 * Movement threshold in pixels, compared with the absolute X and Y distances from the down
	 * point.
	 */
	protected float LIMIT_DISTANCE = 5.0f;
	protected float downXPos;
	protected float downYPos;
	public MViewFlow(Context context) {
        super(context);
    }

    public MViewFlow(Context context, int sidebuffer) {
        super(context, sidebuffer);
    }

    public MViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        boolean disallowIntercept;

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downXPos = ev.getX();
                downYPos = ev.getY();
                disallowIntercept = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                disallowIntercept = false;
                break;
            }

	        case MotionEvent.ACTION_CANCEL: {
	            disallowIntercept = false;
	            break;
	        }
	
	        case MotionEvent.ACTION_MOVE: {
	        	float currentXPos = ev.getX();
	            float currentYPos = ev.getY();
	            float xDistance = Math.abs(currentXPos - downXPos);
	            float yDistance = Math.abs(currentYPos - downYPos);
	            // Small moves keep the parent blocked until a direction is clear. Example: 3px
	            // right and 1px down is under 5, so the parent is blocked. 20px right and 8px down
	            // is mostly horizontal, so it stays blocked. 4px right and 12px down lets the
	            // parent take the vertical scroll.
	            if (xDistance > LIMIT_DISTANCE || yDistance > LIMIT_DISTANCE) {
	                if(xDistance > yDistance){
		            	disallowIntercept = true;
		            } else {
		            	disallowIntercept = false;
		            }
	            } else {
	            	disallowIntercept = true;
	            }
	            break;
	        }
	
	        default:
	            disallowIntercept = false;
	    }
        
        
        // Up, cancel and any other action release the block, so the parent can intercept the next
        // gesture.
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        return super.onInterceptTouchEvent(ev);
    }
    
    
}
