/*
 * Downloads a URL into a private app file and reports the outcome as one of the DOWNLOAD_ status
 * codes. It opens the connection, reads the content length, checks free space through
 * KDTUtil.getSDAvailableSize, then copies the stream into the file in 1024-byte reads. Connection
 * errors come back as codes, while an unknown size or a null stream throws RuntimeException.
 */
package com.telvira.sdk.core.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telvira.sdk.core.util.KDTUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadHelper {
	
	private static final String TAG = "DownloadHelper";
	
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_FAILED = -2; 
	public static final int DOWNLOAD_TIMEOUT = -1;
	public static final int DOWNLOAD_MEMORY_UNAVAILABLE = -3;
	public static final int DOWNLOAD_MEMORY_FULL = -4;
	
	private static final int CACHE_SIZE = 10240;        // 下载中预留的缓存空间
	
	/**
	 * Does blocking network and file I/O on the calling thread.
	 */
	public int downloadFile(Context context, String netUrl, String filename, Handler handler) {
		Log.d(TAG, "downloadFile : netUrl is " + netUrl + " filename is " + filename);
		InputStream is;
		int filesize;
		FileOutputStream fos;
		
		try {
			URL url = new URL(netUrl);
			URLConnection conn = url.openConnection();
			
			conn.connect();
			is = conn.getInputStream();
			filesize = conn.getContentLength();
		} catch (MalformedURLException e) {
			// Malformed URLs and other connect failures are both reported as DOWNLOAD_TIMEOUT.
			Log.e(TAG, "downloadFile : MalformedURLException is " + e.getLocalizedMessage());
			return DOWNLOAD_TIMEOUT;
		} catch (IOException e) {
			Log.e(TAG, "downloadFile : IOException is " + e.getLocalizedMessage());
			return DOWNLOAD_TIMEOUT;
		}
		
		// getContentLength is -1 when the server sends no length, and that case ends in a
		// RuntimeException rather than a status code.
		if (filesize <= 0) {
			throw new RuntimeException("Unknown file size.");
		}
		if (is == null) {
			throw new RuntimeException("Stream is null.");
		}
		
		// getSDAvailableSize returns free bytes, the unit of Content-Length; a long holds more than
		// 2 GB.
		long sdCardAvailableSize = Long.parseLong(KDTUtil.getSDAvailableSize(context));
		// CACHE_SIZE keeps a margin, e.g. a 50000 byte file needs at least 60240 free.
		if (sdCardAvailableSize < filesize + CACHE_SIZE) {
			//SD空间不足
			return DOWNLOAD_MEMORY_FULL;
		}
		
		try {
			// Opens the file in the app's private files directory, replacing any existing content
			// because MODE_PRIVATE does not append.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "downloadFile : FileNotFoundException is " + e.getLocalizedMessage());
			return DOWNLOAD_MEMORY_UNAVAILABLE;
		}
		
		if (fos != null) {
			try {
				byte buf[] = new byte[1024];
				
				// Copies until read returns -1; each write uses numread because the last read may
				// fill only part of the buffer.
				do {
					int numread = is.read(buf);
					
					if (numread != -1) {
						fos.write(buf,0,numread);
					} else {
						break;
					}
					
				} while (true);
				// The finally block still closes both streams after this return.
				return DOWNLOAD_SUCCESS;
			} catch (IOException e) {
				Log.e(TAG, "downloadFile : IOException is " + e.getLocalizedMessage());
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e) {
					Log.e(TAG, "downloadFile : Exception is " + e.getLocalizedMessage());
				}
			}
		}
		// Reached when the copy loop throws an IOException after the file was opened.
		return DOWNLOAD_FAILED;
	}
	
	public int extractFile(Context context, String filename) {
		Log.d(TAG, "extractFile : filename is " + filename);
		
		return -1;
	}
	
}
