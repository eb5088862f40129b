/*
 * Indicator contract for a ViewFlow: it gets switch events, scroll offsets and the flow itself.
 */
package com.zalriro.bdtv.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void onScrolled(int h, int v, int oldh, int oldv);

	public void setViewFlow(ViewFlow view);

}
