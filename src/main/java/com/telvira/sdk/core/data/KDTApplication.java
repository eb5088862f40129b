/*
 * Keeps app-wide, in-memory key/value data in five HashMaps, one per value type, for as long as
 * the Application object lives. Each type has a get with a caller-supplied default, a set and a
 * remove, and a key in one map is independent of the same key in another. The maps are created
 * only in onCreate, so every accessor needs onCreate to have run first, and nothing is kept across
 * process restarts.
 */
package com.telvira.sdk.core.data;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内部数据访问类
 */
public class KDTApplication extends Application {

	private Map<String, String> mStringMap;
	private Map<String, Integer> mIntMap;
	private Map<String, Object> mObjectMap;
	private Map<String, Double> mDoubleMap;
	private Map<String, Boolean> mBooleanMap;
	
	/**
	 * The check uses containsKey rather than a null test, so a key stored with a null value
	 * returns null, not the default.
	 */
	public Object getObject(String key, Object object_default) {
		if(mObjectMap.containsKey(key)) {
			return mObjectMap.get(key);
		} else {
			return object_default;
		}
	}
	
	public void setObject(String key, Object value) {
		mObjectMap.put(key, value);
	}
	
	public String getString(String key, String string_default) {
		if(mStringMap.containsKey(key)) {
			return mStringMap.get(key);
		} else {
			return string_default;
		}
	}
	
	public void setBoolean(String key, boolean value) {
		mBooleanMap.put(key, value);
	}
	
	public boolean getBoolean(String key, boolean boolean_default) {
		if(mBooleanMap.containsKey(key)) {
			return mBooleanMap.get(key);
		} else {
			return boolean_default;
		}
	}
	
	public void setString(String key, String value) {
		mStringMap.put(key, value);
	}
	
	public int getInt(String key, int int_default) {
		if(mIntMap.containsKey(key)) {
			return mIntMap.get(key);
		} else {
			return int_default;
		}
	}
	
	public void setInt(String key, int value) {
		mIntMap.put(key, value);
	}
	
	/**
	 * The default is a boxed Double that is unboxed on return, so a null default for a missing key
	 * throws NullPointerException.
	 */
	public double getDouble(String key, Double double_default) {
		if(mDoubleMap.containsKey(key)) {
			return mDoubleMap.get(key);
		} else {
			return double_default;
		}
	}
	
	public void setDouble(String key, double value) {
		mDoubleMap.put(key, value);
	}
	
	public void removeString(String key) {
		mStringMap.remove(key);
	}
	
	public void removeInt(String key) {
		mIntMap.remove(key);
	}
	
	public void removeDouble(String key) {
		mDoubleMap.remove(key);
	}
	
	public void removeObject(String key) {
		mObjectMap.remove(key);
	}
	
	public void removeBoolean(String key) {
		mBooleanMap.remove(key);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mStringMap = new HashMap<String, String>();
		mIntMap = new HashMap<String, Integer>();
		mDoubleMap = new HashMap<String, Double>();
		mObjectMap = new HashMap<String, Object>();
		mBooleanMap = new HashMap<String, Boolean>();
	}
}
