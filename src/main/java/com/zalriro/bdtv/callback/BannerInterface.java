/*
 * Callback contract with one method that receives an int position.
 */
package com.zalriro.bdtv.callback;

public interface BannerInterface {
	public void viewFlow(int positon);
}
