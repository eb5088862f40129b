package com.zalriro.bdtv.util;

import android.app.Activity;
import android.content.Context;

/**
 * 应用管理（退出）
 */
public class AppManager {

	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 退出应用：结束传入的 Activity（MainActivity）。No System.exit, which would also end the
	 * host process.
	 */
	public void AppExit(Context context) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
