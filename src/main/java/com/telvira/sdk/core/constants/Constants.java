/*
 * Shared flags, timeouts and map keys for the SDK; JsonHelper reads both timeouts and
 * MILLI_SECOND.
 */
package com.telvira.sdk.core.constants;

/**
 * 工具常量类
 */
public class Constants {
	
	public static final boolean DEBUG_LOG = true;
	
	/**
	 * Both timeouts are in seconds, e.g. 10 * MILLI_SECOND gives 10000 ms.
	 */
	public static final int HTTP_CONNECTION_TIME_OUT = 10;
	public static final int HTTP_DATA_TIME_OUT = 10;
	
	public static final int MILLI_SECOND = 1000;
	
	public static final String ENTITY_OBJECT_KEY = "ENTITY_object_key";
	public static final String JSON_OBJECT_KEY = "json_object_key";
	public static final String ACTIVITYS_KEY = "activitys_key";
	public static final String RESPONSES_KEY = "responses_key";
	
}
