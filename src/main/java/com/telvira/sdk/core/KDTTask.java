/*
 * Runs one configured request off the UI thread and hands the result to KDTHandler. KDTCore
 * creates the task with STATUS_NEW, sets the shared Activity list and the response map, may call
 * setClass, then starts it with the entity class as its single parameter. doInBackground uses the
 * setClass name to pick a list fetch, a single-object fetch or no fetch. onPostExecute then clears
 * the task from KDTCore and posts a message keyed by actionId.
 */
package com.telvira.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.telvira.sdk.core.constants.Constants;
import com.telvira.sdk.core.log.Log;
import com.telvira.sdk.core.net.JsonHelper;
import com.telvira.sdk.core.util.KDTUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * KDT任务 用来完成网络请求任务
 */
public class KDTTask<T> extends AsyncTask<Class<?>, Void, Object> {
	//TAG
	private static final String TAG = "KDTTask";
	//当任务是执行状态的常量值
	public static final int STATUS_RUNNING = 1;
	//当任务是已存在的常量值
	public static final int STATUS_EXIST = 2;
	//任务新建状态的常量值
	public static final int STATUS_NEW = 3;
	//任务执行结束的常量值
	public static final int STATUS_FINISHED = 4;
	//当前任务的状态
	private int mTaskStatus;
	//任务请求发送的Context 非UI context
	private Context mContext;
	//任务的唯一标识当前任务存储在 KDTCore的任务管理类的Map中的key
	private final int mActionId;
	//任务请求的Url路径
	private final String mUrl;
	//任务请求发起方式，get和post
	private boolean requestMethod;
	//任务请求发送的参数Map
	private Map<String, String> mPropertyMap;
	//请求获取的类
	private Class<?> mEntityClass;
	//请求获取的泛型类型
	private Class<?> mListClass;
	//泛型字符串的常量值
	private static final String TYPE_LIST = "List";
	//文件类型字符串的常量值
	private static final String TYPE_FILE = "File";
	//响应请求的Activity的集合　，　之所以用List管理是因为同一个actionId的请求可能发生在多个
	//不同来源的Activity　之上
	private List<Activity> mActivitys;
	//请求返回结果响应Map　用来　根据来源Activity,响应调起不同的方法
	private Map<Integer, Map<String, String>> mResponses;
	//获取类型　泛型或文件
	private String mGetJsonType = "";

	/**
	*一个动作请求封装类，用来完成网络请求
	*@param context 非UI线程的上下文
	*@param actionId 唯一标识当前任务
	*@param url 任务请求的Url路径
	*@param requestMethod 任务请求发起方式，get和post
	*@param propertyMap 任务请求发送的参数Map
	*/
	public KDTTask(Context context, int actionId, String url,
			boolean requestMethod, Map<String, String> propertyMap) {
		Log.d(TAG, "new KDTTask : ");
		this.mContext = context;
		this.mActionId = actionId;
		this.mUrl = url;
		this.mPropertyMap = propertyMap;
		mTaskStatus = STATUS_NEW;
		this.requestMethod = requestMethod;
	}

	/**
	*设置请求返回的class类型，用来确定是文件、普通类、泛型任务
	*@param c 请求返回的class类型
	*/
	public void setClass(Class<?> c) {
		Log.d(TAG, "setClass : ");
		this.mListClass = c;
		// The simple name drives doInBackground. ArrayList gives "ArrayList", which contains
		// "List", and a class named File means no fetch. Without this call the type stays "" and a
		// single object is fetched.
		this.mGetJsonType = this.mListClass.getSimpleName();
	}

	/**
	 * @param activitys 注册请求任务方回的Activity集合
	 */
	public void setActivitys(List<Activity> activitys) {
		Log.d(TAG, "setActivitys : ");
		this.mActivitys = activitys;
	}

	/**
	 * @param responses 当前任务的任务返回结果处理响应的Map
	 */
	public void setResponses(Map<Integer, Map<String, String>> responses) {
		Log.d(TAG, "setResponses : ");
		this.mResponses = responses;
	}

	/**
	 * @return 返回当前任务的状态
	 */
	public int getTaskStatus() {
		return mTaskStatus;
	}

	/**
	 * @param taskStatus 设置当前任务的状态
	 */
	public void setTaskStatus(int taskStatus) {
		this.mTaskStatus = taskStatus;
	}

	/**
	 * @param params 设置当前任务的网络请求的参数
	 * @return 请求返回的数据
	 */
	@Override
	protected Object doInBackground(Class<?>... params) {
		Log.d(TAG, "doInBackground : params name is " + params);
		// A failed network check, or the File type, leaves retObject null, and onPostExecute still
		// sends the message.
		mTaskStatus = STATUS_RUNNING;
		Object retObject = null;
		if (params != null && KDTUtil.isNetWorkAvailable(this.mContext)) {
			this.mEntityClass = params[0];
			if (this.mGetJsonType.contains(TYPE_LIST)) {
				retObject = JsonHelper.getJsonFromNetList(mUrl, mEntityClass,
						requestMethod, mPropertyMap);
			} else if (!TYPE_FILE.equals(mGetJsonType)) {
				retObject = JsonHelper.getJsonFromNet(mUrl, mEntityClass,
						requestMethod, mPropertyMap);
			}
		} else {
			Log.e(TAG, "doInBackground params is null or network unAvailable");
		}
		return retObject;
	}

	/**
	 *当网络请求完成后,使用KDTHandler根据mActionId将结果和请求结果的class传递处理
	 *@param object 网络请求返回的数据
	 */
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		Log.d(TAG, "KDTTask : onPostExecute object is " + object);
		mTaskStatus = STATUS_FINISHED;
		// Not reached for a cancelled task, since AsyncTask calls onCancelled instead. Clearing
		// the entries here, before the queued callback runs, lets a doJson made from that callback
		// create a new task.
		KDTCore.getInstance(mContext).finishGetNet(mActionId);
		KDTHandler handler = KDTHandler.getInstance();
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = mActionId;
		if (object != null) {
			bundle.putSerializable(Constants.JSON_OBJECT_KEY, (Serializable) object);
		}
		// For list requests the handler looks for a callback that takes the setClass type, such as
		// ArrayList, rather than the element class.
		if (mGetJsonType.contains(TYPE_LIST)) {
			bundle.putSerializable(Constants.ENTITY_OBJECT_KEY, mListClass);
		} else {
			bundle.putSerializable(Constants.ENTITY_OBJECT_KEY, mEntityClass);
		}

		// These casts need the list and the map to be Serializable at runtime; KDTCore passes an
		// ArrayList and the parser's HashMap.
		bundle.putSerializable(Constants.ACTIVITYS_KEY, (Serializable) mActivitys);
		bundle.putSerializable(Constants.RESPONSES_KEY, (Serializable) mResponses);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 移除当前任务的请求
	 * @param activity 请求的Activity
	 */
	public void removeActivity(Activity activity) {
		Log.d(TAG, "removeActivity : ");
		mActivitys.remove(activity);
	}
}
