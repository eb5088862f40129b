/*
 * Reads the pull-parser config into four maps returned in fixed slots: url by actionId, entity
 * class name by actionId, response method by Activity simple name per actionId, and pool sizes.
 * Only start tags are acted on, and values carry across tags. So entity_package and base_url must
 * come before the actions that use them, and each url, entity_name and response tag must follow
 * its action tag.
 */
package com.telvira.sdk.core;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser implements ConfigParser {
	// TAG
	private static final String TAG = "XmlParser";
	// String
	private static final String BASE_URL = "base_url";
	private static final String URL = "url";
	private static final String ACTION = "action";
	private static final String RESPONSE = "response";
	private static final String ENTITY_NAME = "entity_name";
	private static final String ENTITY_PACKAGE = "entity_package";
    public static final String COREPOOLSIZE="corePoolSize";
    public static final String MAXIMUMPOOLSIZE="maximumPoolSize";
    
    private static final int CORE_POOL_SIZE_DEFAULT=2;
    private static final int MAXIMUM_POOL_SIZE_DEFAULT=20;
	
	
	//返回各个Map
	@SuppressWarnings("rawtypes")
	@Override
	public Map[] parse(InputStream is) throws XmlPullParserException,
			IOException {
		Log.d(TAG,"parse : ");
		// 初始参数
		String packageStr = "";
		String baseUrl = "";
		int actionId = -1;
		// Pool sizes default to 2 and 20 and change only if corePoolSize or maximumPoolSize tags
		// are present.
		int corePoolSize=CORE_POOL_SIZE_DEFAULT,maximumPoolSize=MAXIMUM_POOL_SIZE_DEFAULT;
		@SuppressWarnings("rawtypes")
		Map[] maps = new HashMap[4];
		Map<Integer, String> urlMap = new HashMap<Integer, String>();
		Map<Integer, String> entityNameMap = new HashMap<Integer, String>();
		Map<Integer, Map<String, String>> responseMethodMap = new HashMap<Integer, Map<String, String>>();
		Map<String, Integer> threadSizeMap = new HashMap<String, Integer>();
		threadSizeMap.put(COREPOOLSIZE, corePoolSize);
		threadSizeMap.put(MAXIMUMPOOLSIZE, maximumPoolSize);
		String methods[] = null;
		// 获得Pull解析器对象
		XmlPullParser parser = Xml.newPullParser();
		// 指定解析的文件和编码格式
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(ENTITY_PACKAGE)) {
					// Attributes are read by position, not by name, so their order in the XML
					// matters. A non-numeric value in the pool or action tags throws
					// NumberFormatException.
					packageStr = parser.getAttributeValue(0);
					Log.i(TAG,"packageStr is "+packageStr);
				}else if(parser.getName().equals(COREPOOLSIZE)){
					corePoolSize = Integer.parseInt(parser.getAttributeValue(0));
					threadSizeMap.put(COREPOOLSIZE, corePoolSize);
					Log.i(TAG,"corePoolSize is "+corePoolSize);
				}else if(parser.getName().equals(MAXIMUMPOOLSIZE)){
					maximumPoolSize = Integer.parseInt(parser.getAttributeValue(0));
					threadSizeMap.put(MAXIMUMPOOLSIZE, maximumPoolSize);
					Log.i(TAG,"maximumPoolSize is "+maximumPoolSize);
				} else if (parser.getName().equals(BASE_URL)) {
					baseUrl = parser.getAttributeValue(0);
					Log.i(TAG,"baseUrl is "+baseUrl);
				} else if (parser.getName().equals(ACTION)) {
					actionId = Integer.parseInt(parser.getAttributeValue(0));
					// The second attribute lists Activity simple names, separated by commas, which
					// are paired by index with the response tag's text.
					methods = parser.getAttributeValue(1).split(",");
					Log.i(TAG,"actionId is "+actionId+" activitys is "+methods.toString());
				} else if (parser.getName().equals(URL)) {
					String text = parser.nextText();
					// No separator is added: base "/api/" and text "user/{id}" give
					// "/api/user/{id}". A url that appears before any action tag is stored under
					// -1.
					urlMap.put(actionId, baseUrl + text);
					Log.i(TAG,"text is "+text);
				} else if (parser.getName().equals(ENTITY_NAME)) {
					String text = parser.nextText();
					// Package "a.b" and text "User" give "a.b.User", which KDTCore loads with
					// Class.forName.
					entityNameMap.put(actionId, packageStr + "." + text);
					Log.i(TAG,"text is "+text);
				} else if (parser.getName().equals(RESPONSE)) {
					String[] text = parser.nextText().split(",");
					Map<String, String> activityMethodMap = new HashMap<String, String>();
					// Names "MainActivity,DetailActivity" with text "onMain,onDetail" map
					// MainActivity to onMain and DetailActivity to onDetail. Fewer method names
					// than activities throws ArrayIndexOutOfBoundsException, and extra names are
					// ignored. Spaces are not trimmed, and with no earlier action tag the map
					// stays empty.
					for (int i = 0; methods != null && i < methods.length; i++) {
						activityMethodMap.put(methods[i], text[i]);
					}
					responseMethodMap.put(actionId, activityMethodMap);
					Log.i(TAG,"text is "+text.toString());
				}
				break;
			}
			eventType = parser.next();
		}
		maps[0] = urlMap;
		maps[1] = entityNameMap;
		maps[2] = responseMethodMap;
		maps[3] = threadSizeMap;
		return maps;
	}
}
