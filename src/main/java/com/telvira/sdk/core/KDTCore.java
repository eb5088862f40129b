/*
 * Keeps one process-wide instance that turns an actionId into a background KDTTask. It uses the
 * url, entity class name, response-method map and pool sizes that the first getInstance reads from
 * assets/config.xml into static maps. Each doJson overload goes through one of two makeTask
 * variants, which reuse, replace or create the task for that actionId and share one Activity list
 * per actionId with it. Only a new task is started on the shared executor. A finished task calls
 * finishGetNet to drop its entries, and destroy(Activity) detaches a screen, cancelling the task
 * when that screen was its last listener.
 */
package com.telvira.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.telvira.sdk.core.log.Log;
import com.telvira.sdk.core.util.MapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

/**
 *	核心类，用来管理KDT任务
 */
public class KDTCore {
	// time out
	private static final int TIME = 10;
	// TAG
	private static final String TAG = "KDTCore";
	// myself instance
	private static KDTCore sInstance = null;
	// 任务任务管理类的Map,key为actionId
	private Map<Integer, KDTTask<?>> mTaskManagerMap = new Hashtable<Integer, KDTTask<?>>();
	// Activity Map,key为actionId
	private Map<Integer, List<Activity>> mActivityMap = new HashMap<Integer, List<Activity>>();
	//request params map
	private Map<Integer,Map<String,String>> mParamMap = new HashMap<Integer,Map<String,String>>();

	// url Map,key为actionId
	private static Map<Integer, String> sUrlMap;
	// object map,key为actionId
	private static Map<Integer, String> sEntityMap;
	// action response map,key为actionId,内层key为Activity的类名
	private static Map<Integer, Map<String, String>> sResponseMap;
	/**
	 * Pool sizes keyed by XmlParser.COREPOOLSIZE and XmlParser.MAXIMUMPOOLSIZE; they are read only
	 * when sExec is built.
	 */
	private static Map<String, Integer> sThreadMap;
	// 自定义线程池
	private static Executor sExec;

	/**
	 * Opened through the app's AssetManager, so the file must sit at the root of assets.
	 */
	private static final String CONFIG_FILE_NAME = "config.xml";

	/**
	*初始化解析xml，并配置一些必备的参数
	*@param context 获取assets，需要用到
	*@return KDTCore 
	*/
	@SuppressLint("UseSparseArrays")
	@SuppressWarnings("unchecked")
	public static KDTCore getInstance(Context context) {
		Log.d(TAG, "KDTCore getInstance : ");
		// Config is parsed only when the instance is first created, or again after destroy() has
		// reset sInstance; later calls return the cached instance and ignore context.
		if (sInstance == null) {
			sInstance = new KDTCore();
			XmlParser xmlParser = new XmlParser();
			try {
				// The maps come back in fixed slots that match XmlParser.parse: 0 url, 1 entity
				// class name, 2 response methods, 3 pool sizes.
				Map[] retMaps = xmlParser.parse(context.getAssets().open(
						CONFIG_FILE_NAME));
				sUrlMap = retMaps[0];
				sEntityMap = retMaps[1];
				sResponseMap = retMaps[2];
				sThreadMap = retMaps[3];
				// With no pool tags in the config this builds a pool with core 2 and max 20, and
				// idle threads above the core are kept for 10 seconds. Because the
				// LinkedBlockingQueue is unbounded, extra tasks wait in the queue once the core
				// threads are busy; no threads are started beyond the core size.
				sExec = new ThreadPoolExecutor(sThreadMap.get(XmlParser.COREPOOLSIZE),
						sThreadMap.get(XmlParser.MAXIMUMPOOLSIZE), TIME, TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>());
			} catch (XmlPullParserException e) {
				// A parse failure is only logged. sInstance is already set, so the static maps and
				// sExec keep their prior values (null on the first call), and later calls do not
				// retry parsing.
				Log.e(TAG, "XmlPullParserException is "
						+ e.getLocalizedMessage());
			} catch (IOException e) {
				Log.e(TAG, "IOException is " + e.getLocalizedMessage());
			}
		}
		return sInstance;
	}

	/**
	*请求参数
	*@param activity 请求网络的activity
	*@param actionId 唯一标识请求
	*@param requestMethod  要注意为true时才是POST请求，false时都为GET请求.. 
	*@param propertyMap  请求参数
	*@return KDTTask
	*/
	@SuppressWarnings("unchecked")
	private <T> KDTTask<T> makeTask(Activity activity, int actionId,
			boolean requestMethod, Map<String, String> propertyMap) {
		// Picks one of four outcomes for actionId. With no task yet, it builds a new task and a
		// new one-element Activity list. If a task exists and MapUtil.checkMapIsChanged reports
		// the params as changed, the old task is cancelled and replaced. Otherwise the task is
		// kept and marked STATUS_EXIST. A caller not yet in the list is added in both
		// existing-task cases, so the running or replacing task also delivers to it.
		Log.d(TAG, "makeTask : actionId is " + actionId);
		KDTTask<T> task = null;
		List<Activity> activitys = null;
		boolean isExistActivity = false;
		boolean isExistAction = isExistTask(actionId);
		boolean isNewTask = false;
		// 如果同一个actionId的任务已经存在，获取
		if (isExistAction) {
			task = (KDTTask<T>) mTaskManagerMap.get(actionId);
			
			activitys = mActivityMap.get(actionId);
			// 判断Activity是否存在
			for (Activity a : activitys) {
				if (a.equals(activity)) {
					isExistActivity = true;
					break;
				}
			}
			if (isExistActivity) {
				//请求参数改变需要重新创建任务
				if(MapUtil.checkMapIsChanged(mParamMap.get(actionId), propertyMap)){
					// The cancelled task stays in the map until putTaskToMap below overwrites its
					// entry. A cancelled AsyncTask does not run onPostExecute, so it never calls
					// finishGetNet.
					task.cancel(true);
					isNewTask=true;
					Log.i(TAG, "doJson : one Activity exits same actionId but params changed");
				}else{
					// The caller's switch then skips execution; the task that is already running
					// delivers to the shared list.
					task.setTaskStatus(KDTTask.STATUS_EXIST);// 同一个activity 同样的请求参数
					Log.i(TAG, "doJson : isExist Task get Json");
				}
			} else {
					// 请求参数改变需要重新创建任务
					if(MapUtil.checkMapIsChanged(mParamMap.get(actionId), propertyMap)){
						task.cancel(true);
						activitys.add(activity);
						isNewTask=true;
						Log.i(TAG, "doJson : two Activity exits same actionId new task ");
					}else{
						activitys.add(activity);// 不同activity的任务已经存在，相当于退出的情况
						task.setTaskStatus(KDTTask.STATUS_EXIST);
						Log.i(TAG,
								"doJson : wasting Task runing back...");
					}
			}
		} else {
			Log.i(TAG, "doJson : new task get json ");
			isNewTask = true;
		}
		if (isNewTask) {
			String url = sUrlMap.get(actionId);
			task = new KDTTask<T>(activity.getApplicationContext(), actionId,
					url,requestMethod,propertyMap);
			putTaskToMap(actionId, task);// 将任务添加进map
			// 在没有进入不同activty不同actionId队列中时，初始化activity队列
			if (activitys == null) {
				activitys = new ArrayList<Activity>();
				activitys.add(activity);
				mActivityMap.put(actionId, activitys);// 将activity存到map中
			}
		}
		// Stored on every call, including reuse, so the next comparison is made against the latest
		// params.
		mParamMap.put(actionId, propertyMap);
		// The task holds the same list object as mActivityMap, so later adds and removals on that
		// list change which activities receive the result.
		task.setActivitys(mActivityMap.get(actionId));
		task.setResponses(sResponseMap);
		return task;
	}
	
	@SuppressWarnings("unchecked")
	private <T> KDTTask<T> makeTask(Activity activity, int actionId,String restfullurl,
			boolean requestMethod, Map<String, String> propertyMap) {
		// Follows the same reuse rules as the variant above, except that a new task's url has its
		// {...} placeholders filled with restfullurl. The restful value is not compared, so a call
		// that changes only restfullurl reuses an existing task with its old url.
		Log.d(TAG, "makeTask : actionId is " + actionId);
		KDTTask<T> task = null;
		List<Activity> activitys = null;
		boolean isExistActivity = false;
		boolean isExistAction = isExistTask(actionId);
		boolean isNewTask = false;
		// 如果同一个actionId的任务已经存在，获取
		if (isExistAction) {
			task = (KDTTask<T>) mTaskManagerMap.get(actionId);
			
			activitys = mActivityMap.get(actionId);
			// 判断Activity是否存在
			for (Activity a : activitys) {
				if (a.equals(activity)) {
					isExistActivity = true;
					break;
				}
			}
			if (isExistActivity) {
				//请求参数改变需要重新创建任务
				if(MapUtil.checkMapIsChanged(mParamMap.get(actionId), propertyMap)){
					task.cancel(true);
					isNewTask=true;
					Log.i(TAG, "doJson : one Activity exits same actionId but params changed");
				}else{
					task.setTaskStatus(KDTTask.STATUS_EXIST);// 同一个activity 同样的请求参数
					Log.i(TAG, "doJson : isExist Task get Json");
				}
			} else {
					// 请求参数改变需要重新创建任务
					if(MapUtil.checkMapIsChanged(mParamMap.get(actionId), propertyMap)){
						task.cancel(true);
						activitys.add(activity);
						isNewTask=true;
						Log.i(TAG, "doJson : two Activity exits same actionId new task ");
					}else{
						activitys.add(activity);// 不同activity的任务已经存在，相当于退出的情况
						task.setTaskStatus(KDTTask.STATUS_EXIST);
						Log.i(TAG,
								"doJson : wasting Task runing back...");
					}
			}
		} else {
			Log.i(TAG, "doJson : new task get json ");
			isNewTask = true;
		}
		if (isNewTask) {
			String url = sUrlMap.get(actionId);
			//update url
			if(restfullurl.length()>0){
				System.out.println("devlog..."+url);
				if(url.indexOf("{")>=0){
					System.out.println("devlog..."+url);
					// Every {...} segment gets the same value, so "/user/{id}/posts/{pid}" with
					// "42" becomes "/user/42/posts/42". Because this is a replaceAll replacement,
					// a '$' or '\' in the value is read as a group reference or an escape.
					url=url.replaceAll("\\{[^}]*\\}",restfullurl);
					System.out.println("devlog..."+url);
				}
			}
			task = new KDTTask<T>(activity.getApplicationContext(), actionId,
					url,requestMethod,propertyMap);
			putTaskToMap(actionId, task);// 将任务添加进map
			// 在没有进入不同activty不同actionId队列中时，初始化activity队列
			if (activitys == null) {
				activitys = new ArrayList<Activity>();
				activitys.add(activity);
				mActivityMap.put(actionId, activitys);// 将activity存到map中
			}
		}
		mParamMap.put(actionId, propertyMap);
		task.setActivitys(mActivityMap.get(actionId));
		task.setResponses(sResponseMap);
		return task;
	}
	
  /***
   * 根据参数，get的方式请求
   * @param activity   
   * @param actionId  
   * @param propertyMap 
   */
	public <T> void doJson(Activity activity, int actionId,
			Map<String, String> propertyMap) {
		// An empty restful part means no url substitution; JsonHelper sends false as a POST.
		doJson(activity,actionId,"", false,propertyMap);
	}
	
	
	/***
	 * 根据参数，get或post方式请求
	 * @param activity  
	 * @param actionId  
	 * @param requestMethod 为true时是post请求，false为get请求
	 * @param propertyMap 
	 */
	public <T> void doJson(Activity activity, int actionId,
			boolean requestMethod, Map<String, String> propertyMap) {
		doJson(activity,actionId,"",requestMethod,propertyMap);
	}
		
	
	/***
	 * 根据参数，get或post方式请求
	 * @param activity  
	 * @param actionId  
	 * @param restfulurl 替换url中{}占位部分的值
	 * @param requestMethod 为true是post请求，false为get请求
	 * @param propertyMap 
	 */
	@SuppressWarnings("unchecked")
	public <T> void doJson(Activity activity, int actionId,String restfulurl,boolean requestMethod,
			Map<String, String> propertyMap) {
		Log.d(TAG, "doJson : activity is " + activity.getClass().getSimpleName()
				+ "actionId is " + actionId + " propertyMap is " + propertyMap);
		KDTTask<T> task = makeTask(activity, actionId, restfulurl,requestMethod,propertyMap);
		// makeTask only yields STATUS_EXIST or STATUS_NEW, so these two cases cover every result.
		// setClass is not called on this path, so mGetJsonType stays empty and the task fetches a
		// single object.
		int status = task.getTaskStatus();
		switch (status) {
		case KDTTask.STATUS_EXIST:
			// 不同activity相同actionId任务存在，表示已经执行任务.
			// 或者同一activity相同actionId任务存在,表示在退出界面时，任务还未执行完毕.
			break;
		case KDTTask.STATUS_NEW:
			try {
				String entityName = sEntityMap.get(actionId);
				// The configured entity class name is resolved by reflection and passed as the
				// task's only parameter; doInBackground reads it as params[0].
				task.executeOnExecutor(sExec,
						Class.forName(entityName));
			} catch (ClassNotFoundException e) {
				Log.e(TAG,
						"ClassNotFoundException : e is "
								+ e.getLocalizedMessage());
				// Dropping the task and its Activity list lets the next call for this actionId
				// start fresh instead of finding a task that never ran.
				finishGetNet(actionId);
			}
			break;
		}
	}

	
	
	/***
	 * 根据参数，不同类型方式请求
	 * @param activity  
	 * @param actionId  
	 * @param requestMethod 为true是post请求，false为get请求
	 * @param propertyMap   请求参数
	 * @param c   返回的Json转换成的类型
	 */
	@SuppressWarnings("unchecked")
	public <T> void doJson(Activity activity, int actionId, Class<?> c,
			boolean requestMethod, Map<String, String> propertyMap) {
		Log.d(TAG, "doJson : activity is " + activity.getClass().getSimpleName()
				+ "actionId is " + actionId + " propertyMap is " + propertyMap);
		KDTTask<T> task = makeTask(activity, actionId, requestMethod,
				propertyMap);
		int status = task.getTaskStatus();
		switch (status) {
		case KDTTask.STATUS_EXIST:
			// 不同activity相同actionId任务存在，表示已经执行任务.
			// 或者同一activity相同actionId任务存在,表示在退出界面时，任务还未执行完毕.
			break;
		case KDTTask.STATUS_NEW:
			try {
				String entityName = sEntityMap.get(actionId);
				// Set before the task starts, so doInBackground can choose the list, single-object
				// or file path from c's simple name; the configured entity class still goes in as
				// params[0].
				task.setClass(c);
				task.executeOnExecutor(sExec,
						Class.forName(entityName));
			} catch (ClassNotFoundException e) {
				Log.e(TAG,
						"ClassNotFoundException : e is "
								+ e.getLocalizedMessage());
				finishGetNet(actionId);
			}
			break;
		}
	}

	/**
	*将task添加至Map,根据actionId
	*@param key 参数 actionId
	*@param task 任务
	*/
	private void putTaskToMap(Integer key, KDTTask<?> task) {
		Log.d(TAG, "putTaskToMap : key is " + key);
		mTaskManagerMap.put(key, task);
	}

	/**
	*判断同一actionId的任务是否存在
	*@param actionId 
	*@return boolean 表示该actionId任务是否存在
	*/
	private boolean isExistTask(int actionId) {
		Log.d(TAG, "isExistTask : ActionId is " + actionId);
		return mTaskManagerMap.containsKey(actionId);
	}

	/**
	*移除Map中Activity,当该Activity销毁时，一般在基类中调用
	*/
	public void destroy(Activity activity) {
		Log.d(TAG, "destroy : activity is " + activity.getClass().getSimpleName());
		Iterator<Integer> iterator = mActivityMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			List<Activity> activitys = mActivityMap.get(key);
			// When the destroyed activity is the only one left, the whole entry is dropped and its
			// task is cancelled, so nothing is delivered to a destroyed screen.
			if (activitys.size() > 1) {
				activitys.remove(activity);// 大于一个activity正在请求网络，此时只将该activity从队列中移除，使之不再接受更新.
				mTaskManagerMap.get(key).removeActivity(activity);
			} else if (activitys.contains(activity)) {
				iterator.remove();
				KDTTask<?> task = mTaskManagerMap.remove(key);
				if (task != null) {
					task.cancel(true);
				}
			}
		}
	}
	
	
	/**
	 * Clears all maps for this instance and the static config; the next getInstance parses the
	 * config again.
	 */
	public void destroy() {
		Log.d(TAG, "destroy : ");
		for (Integer key : mTaskManagerMap.keySet()) {
			mTaskManagerMap.get(key).cancel(true);
			mTaskManagerMap.remove(mTaskManagerMap.get(key));
		}
		// Every instance map is null from here on, so this instance must not be used again;
		// getInstance builds a new one.
		mTaskManagerMap = null;
		sUrlMap.clear();
		sUrlMap = null;
		sEntityMap.clear();
		sEntityMap = null;
		sResponseMap.clear();
		sResponseMap = null;
		mActivityMap.clear();
		mActivityMap = null;
	    mParamMap.clear();
		mParamMap=null;
		sInstance = null;
	}

	/**
	*当任务请求完毕后，从任务列表中移除
	*/
	void finishGetNet(int actionId) {
		// Package-private; KDTTask.onPostExecute calls it. mParamMap keeps the last params, but
		// with the task entry gone, the next call for this actionId creates a new task whatever
		// the params are.
		Log.d(TAG, "finishGetNet : actionId is " + actionId);
		mTaskManagerMap.remove(actionId);
		mActivityMap.remove(actionId);
	}


}
