/*
 * Turns each screen's data need into one call on the KDTCore client. Every method builds a fresh
 * HashMap of request properties and adds a "page" entry for the paged lists. It then passes doJson
 * an action code from Constants, an optional id or name, and the flag true. No method returns
 * data: ClickPlayFragment and ClickPlaySubjectListFragment read results later, from AppData or
 * from broadcast intents. Callers reach one shared instance through getInstance.
 */
package com.zalriro.bdtv.client.net;

import android.app.Activity;

import com.telvira.sdk.core.KDTCore;
import com.zalriro.bdtv.common.Constants;

import java.util.HashMap;

public class NetRequest {
	/**
	 * Created lazily on the first getInstance call and reused afterward; the public constructor
	 * still allows separate instances.
	 */
	private static NetRequest single = null;

	public NetRequest() {
	}

	public static NetRequest getInstance() {
		if (single == null) {
			single = new NetRequest(); 
		}
		return single;
	}

	/**
	 *获取直播频道列表
	 */
	public void requestLivingChannelList(Activity act) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		// An empty property map: this request sends only the action code.
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_LIVING_CHANNEL_LIST, true, propertyMap);
	}

	/**
	 *获取新闻内容列表
	 */
	public void requestNewsList(Activity act) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_NEWS_CONTENT_LIST, true, propertyMap);
	}

	/**
	 * 直播电视 获取某频道直播EPG节目单
	 * 
	 * @param act
	 * @param uuid
	 */
	public void requestEPGList(Activity act, String uuid) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		// The channel uuid goes in the extra string argument between the action code and the flag,
		// the same slot the other methods use for ids and names.
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_LIVE_EPG_LIST, uuid, true, propertyMap);
	}

	/**
	 * 本地新闻二级页面，获取新闻列表
	 * 
	 * @param act
	 * @param catagory_id
	 * @param page
	 */
	public void requestSpecificNewsList(Activity act, String catagory_id, int page) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		// The page number travels as a string property, e.g. page 2 becomes the entry page=2.
		propertyMap.put("page", String.valueOf(page));
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_SPECIFIC_NEWS_LIST, catagory_id, true, propertyMap);
	}

	/**
	 * 新闻首页
	 * 
	 * @param act
	 */
	public void requestNewsTopList(Activity act) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_NEWS_TOP_LIST, true, propertyMap);
	}

	/**
	 * 广播列表
	 * 
	 * @param act
	 */
	public void requestBroadcastList(Activity act) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_BROAD_CAST_LIST, true, propertyMap);
	}

	/**
	 * 新闻专题页
	 * 
	 * @param act
	 * @param sid
	 */
	public void requestSpecialSubjectList(Activity act, String sid) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_SPECIAL_SUBJECT_LIST, sid, true, propertyMap);
	}

	/**
	 * 获取点播首页
	 * 
	 * @param act
	 */
	public void requestSpecificClickList(Activity act) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_CLICK_CHANNEL_TOP_LIST, true, propertyMap);
	}

	/**
	 * 点播频道列表首页
	 * 
	 * @param act
	 * @param pageName
	 */
	public void requestClickPlayChannelHomePageList(Activity act, String pageName) {

		HashMap<String, String> propertyMap = new HashMap<String, String>();
		// ClickPlaySubjectListFragment passes the channel name already URL-encoded as UTF-8, so it
		// is forwarded unchanged.
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_CLICK_CHANNEL_HOME_PAGE_LIST, pageName, true, propertyMap);
	}
	
	
	/**
	 * 点播节目 获取节目分类栏目列表
	 * @param act
	 */
	public void requestColumnClassList(Activity act){
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_COLUMN_CLASS_LIST, true, propertyMap);
	}

	/**
	 * 点播节目列表首页
	 * 
	 * @param act
	 */
	public void requestClickPlayProgramHomePageList(Activity act, String s_id) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		// When called from ClickPlaySubjectListFragment, s_id is the id of an entry in
		// AppData.programConlumnList.
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_CLICK_PROGRAM_HOME_PAGE_LIST, s_id, true, propertyMap);
	}
	
	
	/**
	 * 点播节目列表更多
	 * 
	 * @param act
	 */
	public void requestClickPlayMoreList(Activity act, String s_id, int page) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		propertyMap.put("page", String.valueOf(page));
		// Same action-code-plus-id form as the program home page request, with the page number
		// added as a property.
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_CLICK_PROGRAM_MORE_LIST, s_id, true, propertyMap);
	}


	/**
	 * 新闻PAGE界面
	 * 
	 * @param act
	 * @param pageNum
	 */
	public void requestNewsPageList(Activity act, int pageNum) {
		HashMap<String, String> propertyMap = new HashMap<String, String>();
		propertyMap.put("page", String.valueOf(pageNum));
		// Unlike the other paged requests, this one sends no id argument, only the page property.
		KDTCore.getInstance(act).doJson(act, Constants.ACTION_GET_HEAD_NEWS_PAGE_LIST, true, propertyMap);
	}
}
