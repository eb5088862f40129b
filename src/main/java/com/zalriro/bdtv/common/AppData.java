/*
 * Process-wide lists and maps held in static fields, shared by every screen that imports them.
 * ClickPlayFragment skips network requests when these are already filled. Its callbacks append
 * channel responses to channelColumnList but replace programConlumnList outright with each
 * response list.
 */
package com.zalriro.bdtv.common;

import com.zalriro.bdtv.bean.ClickPlayProgramColumnEntity;
import com.zalriro.bdtv.bean.CommonClickPlayItem;
import com.zalriro.bdtv.bean.MAMShelves;
import com.zalriro.bdtv.bean.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData {
	public static List<MAMShelves> liveRadioList = new ArrayList<>();
	/**广播列表*/
	public static List<MAMShelves> broadcastRadioList = new ArrayList<>();
	/**点播频道列表*/
	public static List<String> channelColumnList = new ArrayList<>();
	/**点播节目列表*/
	public static List<ClickPlayProgramColumnEntity> programConlumnList = new ArrayList<ClickPlayProgramColumnEntity>();
	public static Map<String, List<CommonClickPlayItem>> moreProgramMap = new HashMap<>();
	/**新闻列表*/
	public static List<News> topNewsList = new ArrayList<>();
	
	public static Map<String, Integer> liveEpgMap = new HashMap<>();

}
