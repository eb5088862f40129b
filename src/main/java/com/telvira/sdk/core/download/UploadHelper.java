/*
 * Declares only a log tag and no methods.
 */
package com.telvira.sdk.core.download;

public class UploadHelper {
	
	private static final String TAG = "UploadHelper";
	
	
}
