package com.telvira.sdk.core.util;

import java.util.Map;

public class MapUtil {

	/**
	 * 请求参数是否改变: true when the two param maps differ (a missing map differs from any other).
	 */
	public static boolean checkMapIsChanged(Map<String, String> oldMap, Map<String, String> newMap) {
		return oldMap == null ? newMap != null : !oldMap.equals(newMap);
	}
}
