/*
 * Delivers a finished task's result on the Handler's thread. For each waiting Activity, it calls
 * the method that the config's response map names for that Activity's simple class name under the
 * actionId in msg.what. KDTTask.onPostExecute fills the Bundle with the result, the parameter
 * class, the Activity list and the whole response map.
 */
package com.telvira.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.telvira.sdk.core.constants.Constants;
import com.telvira.sdk.core.log.Log;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
*Handler 消息响应类用来处理数据请求后的消息，利用单例模式
*/
public class KDTHandler extends Handler {
	// TAG
	private static final String TAG = "KDTHandler";
	// 单例模式
	private static KDTHandler sInstance = null;

	/**
	*获得 KDTHandler实例
	*返回一个 KDTHandler实例对象
	*/
	public static KDTHandler getInstance() {
		Log.d(TAG, "getInstance : ");
		// The no-argument Handler constructor binds to the Looper of the thread that creates it,
		// so handleMessage runs on whichever thread first calls getInstance.
		if (sInstance == null)
			sInstance = new KDTHandler();
		return sInstance;
	}

	public KDTHandler() {
	}

	/**
	*消息接收处理时调用的方法
	*@param msg 要处理的消息
	*/
	@SuppressWarnings({ "unchecked"})
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d(TAG, "handleMessage : msg is " + msg);
		// When the task returned null this key is absent, and the callback is invoked with null.
		Serializable jsonObject = msg.getData().getSerializable(
				Constants.JSON_OBJECT_KEY);
		Class<?> entityClass = (Class<?>) msg.getData().getSerializable(
				Constants.ENTITY_OBJECT_KEY);
		int actionId = msg.what;
		List<Activity> activitys = (List<Activity>) msg.getData()
				.getSerializable(Constants.ACTIVITYS_KEY);

		Map<Integer, Map<String, String>> responses = (Map<Integer, Map<String, String>>) msg
				.getData().getSerializable(Constants.RESPONSES_KEY);
		Map<String, String> responseMethod = responses.get(actionId);

		try {
			for (Activity activity : activitys) {
				Class<? extends Activity> c = activity.getClass();
				String name = c.getSimpleName();
				String methodName = responseMethod.get(name);
				// getDeclaredMethod finds only methods declared on the Activity's own class with
				// exactly this parameter type. Any exception leaves the loop, so the remaining
				// activities get nothing.
				Method method = c.getDeclaredMethod(methodName, entityClass);
				method.invoke(activity, jsonObject);
			}
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException : e is " + e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "IllegalAccessException : e is " + e.getLocalizedMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException : e is " + e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException : e is " + e.getLocalizedMessage());
		}
	}
}
