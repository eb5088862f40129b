/*
 * Declares only a log tag and has no behavior.
 */
package com.telvira.sdk.core.db;

public class KDTDBConfig {
	private static final String TAG = "KDTDBConfig";
	
}
