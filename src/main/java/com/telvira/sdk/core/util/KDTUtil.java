package com.telvira.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

public class KDTUtil {

	/**
	 * 网络是否可用: an active network that is connected.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * SD卡剩余空间: free bytes of external storage, as a decimal string.
	 */
	public static String getSDAvailableSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return String.valueOf(stat.getAvailableBytes());
	}
}
