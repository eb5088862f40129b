package com.zalriro.bdtv.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

	/**
	 * Shows a short toast. Callers pass getActivity() from fragments, which is null once the
	 * fragment is detached; then nothing is shown.
	 */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
