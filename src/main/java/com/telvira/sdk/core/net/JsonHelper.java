/*
 * Fetches text over HTTP or HTTPS and maps it to Java objects with Gson. The three public methods
 * differ only in target type (one class, a List of a class, or a Map of given key and value
 * classes), and each calls the private getJsonFromNet. That method sends either a GET with
 * parameters in the query string or a form-encoded POST body. Failures are logged, not thrown, and
 * the fetch then returns an empty string.
 */
package com.telvira.sdk.core.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvira.sdk.core.constants.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class JsonHelper {

	private static final String TAG = "JsonHelper";

	private final static String ENCODE_UTF_8 = "utf-8";

	/**
	 * requestMethod true means GET and false means POST; propertyMap supplies the parameters for
	 * either.
	 */
	public static <T> T getJsonFromNet(String url,Class<T> c,boolean requestMethod, Map<String, String> propertyMap) {
		Log.d(TAG, "getJsonFromNet : c is " + c);
		Gson gson;
		String json = getJsonFromNet(url,requestMethod,propertyMap);
		T t = null;
		// The fetch never returns null, so on failure an empty string reaches Gson, which gives
		// null for empty input.
		if (json != null) {
			gson = new Gson();
			t = gson.fromJson(json, c);
		}
		return t;
	}

	public static <T> List<T> getJsonFromNetList(String url, Class<?> c,boolean requestMethod, Map<String, String> propertyMap) {
		Log.d(TAG, "getJsonFromNetList : ");
		Gson gson;
		List<T> tList = null;
		// A null element class skips the request and returns null.
		if (c != null) {
			String json = getJsonFromNet(url,requestMethod,propertyMap);
			if (json != null) {
				gson = new Gson();
				// c is the element class, so the JSON array is parsed into a List of c.
				tList = gson.fromJson(json,
						TypeToken.getParameterized(List.class, c).getType());
			}
		}
		return tList;
	}

	public static <K,T> Map<K,T> getJsonFromNetMap(String url, Class<T> valueClass, Class<K> keyClass,boolean requestMethod, Map<String, String> propertyMap) {
		Log.d(TAG, "getJsonFromNetMap : ");
		Gson gson;
		Map<K,T> map = null;

		String json = getJsonFromNet(url,requestMethod,propertyMap);
		if (json != null) {
			gson = new Gson();
			// The given classes make the type, so keys and values are instances of keyClass and valueClass.
			map = gson.fromJson(json,
					TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
		}
		return map;
	}

	/**
	 * Returns the response body with line breaks removed, or an empty string when the status is
	 * not 200 or an exception is caught.
	 */
	private static String getJsonFromNet(String httpUrl, boolean requestMethod, Map<String, String> propertyMap) {
		Log.d(TAG, "getJsonFromNet : httpUrl is " + httpUrl + " propertyMap is " + propertyMap + " requestMethod:"+ requestMethod);
		StringBuffer result = new StringBuffer();
		URL url = null;
		HttpURLConnection httpURLConnection = null;

		try {
			if (requestMethod) {
				// For GET, values are URL-encoded and a trailing "&" is left, e.g. "u?a=1&b=2&";
				// a null propertyMap adds no parameters.
				StringBuilder appendUrl = new StringBuilder(String.valueOf(httpUrl)).append("?");
				if (propertyMap != null) {
					for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
						appendUrl.append(entry.getKey()).append("=")
								.append(URLEncoder.encode(entry.getValue(), ENCODE_UTF_8)).append("&");
					}
				}
				httpUrl = appendUrl.toString();
			}
			
			url = new URL(httpUrl);

			// An https URL is cast to HttpsURLConnection, a subclass of HttpURLConnection, so the
			// later code treats both alike.
			if (url.getProtocol().toLowerCase().equals("https")) {
				httpURLConnection = (HttpsURLConnection) url.openConnection();
			} else {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}

			if (requestMethod) {// get方式
				httpURLConnection.setRequestMethod("GET");
			} else {// post方式
				// POST comes from setDoOutput(true), which makes HttpURLConnection send a POST
				// without a setRequestMethod call.
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
			}
			// Constants hold seconds, so 10 * 1000 gives a 10000 ms limit for connecting and for
			// each read.
			httpURLConnection.setConnectTimeout(Constants.HTTP_CONNECTION_TIME_OUT * Constants.MILLI_SECOND);
			httpURLConnection.setReadTimeout(Constants.HTTP_DATA_TIME_OUT * Constants.MILLI_SECOND);
			httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			
			if (!requestMethod) {
				// The body uses the same key=value form as GET but without the trailing "&", and
				// its byte length is set as Content-Length before the stream is opened.
				byte[] data = getRequestData(propertyMap,ENCODE_UTF_8).toString().getBytes();
				httpURLConnection.setRequestProperty("Content-Length",String.valueOf(data.length));
				OutputStream outputStream = httpURLConnection.getOutputStream();
				outputStream.write(data);
				outputStream.close();
			}

			int response = httpURLConnection.getResponseCode();
			
			String printLogInfo = "response code:" + response + "  "
					+ httpURLConnection.getRequestMethod() + " " + httpUrl
					+ " postdata:" + propertyMap;

			Log.i(TAG, printLogInfo);
			
			// Only 200 is read; any other status, including other 2xx codes, leaves result empty.
			if (response == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						httpURLConnection.getInputStream(),
						"UTF-8"));
				String line = null;
				// readLine drops line terminators, so multi-line JSON is joined into one line,
				// which Gson still parses.
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
				in.close();
				Log.i(TAG, "getJsonFromNet : result json is " + result.toString());
			} else {
				Log.e(TAG, "getJsonFromNet : getJsonFromNet fail");
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "getJsonFromNet : MalformedURLException is " + e.getLocalizedMessage());
		} catch (ProtocolException e) {
			e.printStackTrace();
			Log.e(TAG, "getJsonFromNet : ProtocolException is " + e.getLocalizedMessage());
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getJsonFromNet : UnsupportedEncodingException is " + e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e(TAG, "getJsonFromNet : IOException is " + e.getLocalizedMessage());
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return result.toString();
	}

	/**
	 * Joins URL-encoded pairs with "&", e.g. {a="x y", b="1"} gives "a=x+y&b=1" in map iteration
	 * order. A null map gives an empty buffer, and any exception returns the pairs built so far.
	 */
	private static StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					stringBuffer.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), encode)).append("&");
				}
				// Drops the separator after the last pair; an empty map leaves nothing to remove.
				if (stringBuffer.toString().endsWith("&")) {
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringBuffer;
	}

}
