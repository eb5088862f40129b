/*
 * Shared constants: cache file names and preference keys, server status codes, and the integer
 * action codes that NetRequest hands to KDTCore.doJson to pick a request. It also holds the
 * broadcast action strings that carry click-play home page results, and handler message codes. The
 * action codes are not consecutive: they run 1 to 6, 10 to 12 and 20 to 23, so a new code must
 * avoid every one of those values.
 */
package com.zalriro.bdtv.common;

/**
 * Each action constant must stay unique, since it is what tells one doJson request from another.
 * The two BROADBASE strings must match the actions added in
 * ClickPlaySubjectListFragment.makeUpdateIntentFilter. Their results arrive under the extra keys
 * channel_home_data and program_home_data.
 */
public class Constants {
	
	/**缓存文件目录名*/
	public static final String CACHE_DIR_NAME = "bdtv/cache";
	/**app版本信息文件名*/
	public static final String VERSION_INFO_FILE_NAME = "version_info";
	/**
	 * File name for the version the user chose to ignore; KEY_IGNORED_VERSION below carries the
	 * same text, one naming a file and the other an entry.
	 */
	public static final String IGNORED_VERSION_INFO_FILE_NAME = "ignored_version";
	/**app首次登陆信息文件名*/
	public static final String FIRST_IN_FILE_NAME = "first_pref";
	/**app用户信息文件名*/
	public static final String USER_INFO_FILE_NAME = "user_info";
	/**搜索记录文件名*/
	public static final String SEARCH_HISTORY_FILE_NAME = "search_history";
	/**APP信息文件名*/
	public static final String APP_INFO_FILE_NAME = "app_info";

	/**是否是首次登陆信息key*/
	public static final String KEY_IS_FIRST_IN = "isFirstIn";
	/**版本信息key*/
	public static final String KEY_HAS_NEW_VERSION = "hasNewVersion";
	public static final String KEY_IGNORED_VERSION = "ignored_version";

	//用户信息
    public static final String KEY_USER_ID = "userId";
    /**
     * The stored key for the session token is the short string token, not the constant's name.
     */
    public static final String KEY_SESSION_TOKEN = "token";
    public static final String KEY_ACCOUNT="account";
    public static final String KEY_NAME="name";
    public static final String KEY_LOGINNAME="loginname";
    /**
     * Key for the logged-in flag, kept beside the id, token, account and name keys above.
     */
    public static final String KEY_IS_LOGGED_IN="isLoggedIn";
    //最近观看求key
    public static final String KEY_HISTORY = "history";
    //广告key
    public static final String KEY_AD_IMG_NAME = "adImgName";
    //抽奖有无新中奖
    public static final String KEY_HAS_NEW_PRIZE = "hasNewPrize";

	/**错误码-请求错误*/
	public static final int STATUS_USER_REQUEST_ERROR = 400;

	/**错误码-session token错误*/
	public static final int STATUS_SESSION_TOKEN_ERROR = 608;

	/**错误码-服务器内部错误*/
	public static final int STATUS_USER_SERVER_INNER_ERROR = 500;

	/**状态码:成功*/
	public static final int STATUS_SUCCESS = 200;
    /**状态码:数据不可用*/
    public static final int STATUS_DATA_SIZE_IS_0 = 201;
    /**状态码:用户已绑定设备*/
    public static final int STATUS_USER_HAS_BOND_DEVICE = 204;
    /**状态码:该手机号已注册*/
    public static final int STATUS_USER_PHONE_HAS_REGISTER = 209;
    /**状态码:该身份证号已被使用*/
    public static final int STATUS_USER_ID_NUMBER_HAS_USED = 210;
    /**状态码:该用户名已存在*/
    public static final int STATUS_USER_LOGINNAME_EXIST = 211;
	
	/**每页获取的list 数量*/
	public static final String VALUE_PAGE_LIST_NUM = "4";
	
	/**视频类型-新闻详情*/
	public static final String TYPE_NEWS_DETAIL = "1";
	
	/**视频类型-点播视频详情*/
	public static final String TYPE_VIDEO_DETAIL = "2";
	
	/**视频类型-专题*/
	public static final String TYPE_SUBJECT = "3";
	
	/**视频类型-直播视频详情*/
	public static final String TYPE_LIVE_VIDEO = "4";
	
	
	/***************************************/
	/**初始化-获取直播电视频道列表*/
	public static final int ACTION_GET_LIVING_CHANNEL_LIST = 1;
	
	/**直播电视 获取某频道直播EPG节目单*/ 
	public static final int ACTION_GET_LIVE_EPG_LIST = 2;
	
	/**新闻首页*/
	public static final int ACTION_GET_NEWS_TOP_LIST = 3;
	
	/**新闻专题页*/
	public static final int ACTION_GET_SPECIAL_SUBJECT_LIST = 4;
	
	/**获取点播首页*/
	public static final int ACTION_GET_CLICK_CHANNEL_TOP_LIST = 5;
	
	/**点播频道列表首页*/
	public static final int ACTION_GET_CLICK_CHANNEL_HOME_PAGE_LIST = 6;
	
	
	/**新闻内容*/
	public static final int ACTION_GET_NEWS_CONTENT_LIST = 10;

	/**广播 */
	public static final int ACTION_GET_BROAD_CAST_LIST = 11;
	
	/**点播节目列表栏目名称 */
	public static final int ACTION_GET_COLUMN_CLASS_LIST = 12;

	
	/*****************************************/
	/**点播节目列表首页*/
	public static final int ACTION_GET_CLICK_PROGRAM_HOME_PAGE_LIST = 21;
	
	
	/**点播节目点播更多 */
	public static final int ACTION_GET_CLICK_PROGRAM_MORE_LIST = 22;
	
	/**本地新闻二级页*/
	public static final int ACTION_GET_SPECIFIC_NEWS_LIST = 20;
	/**上下滑动搜多新闻*/
	public static final int ACTION_GET_HEAD_NEWS_PAGE_LIST = 23;


	/***************************广播名称设置******************************/
	
	/**点播频道首页数据广播*/
	public static final String BROADBASE_CLICK_PLAY_CHANNEL_HOMEPAGE_DATA = "BROADBASE_CLICK_PLAY_CHANNEL_HOMEPAGE_DATA";
	
	/**点播节目内容首页数据广播*/
	public static final String BROADBASE_CLICK_PLAY_PROGRAM_HOMEPAGE_DATA = "BROADBASE_CLICK_PLAY_PROGRAM_HOMEPAGE_DATA";
	
	/**开始查询点播节目数据*/
	public static final int MSG_REQUEST_TO_PROGRAM_COLUMN = 10000;
	
	/**点播节目数据查询结果*/
	public static final int MSG_RESULT_TO_CLICK_PLAY_PAGE = 10001;
	
	
	
}
