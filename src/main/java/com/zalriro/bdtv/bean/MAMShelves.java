/*
 * Serializable node for a catalogue or channel entry. It holds classification strings, rank, type,
 * a catalog object, playback URLs, day schedules and nested child entries in videos. The epgs and
 * urls getters create empty lists on demand, but videos has no such default. setEpg appends one
 * day schedule and then prunes every stored schedule dated before today, so the list keeps only
 * current and later days.
 */
package com.zalriro.bdtv.bean;

import com.zalriro.bdtv.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于封装栏目集合
 */
public class MAMShelves implements Serializable {
	private static final long serialVersionUID = 7854285200295250415L;
	private MAMCatalogBase catalog;
	private String uuid;
	private int type;
	private String parent;
	private int rank;
	private String classificationFirst;
	private String classificationSecond;
	private String channelType;
	private List<MAMChannelEPG> epgs;
	private List<MAMUrl> urls;
	
	private List<MAMShelves> videos;
	

	public void setCatalog(MAMCatalogBase catalog) {
		this.catalog = catalog;
	}

	public List<MAMChannelEPG> getEpgs() {
		if (epgs == null) {
			epgs = new ArrayList<MAMChannelEPG>();
		}
		return epgs;
	}

	/**
	 * Pruning runs after the add, so a schedule whose date is below DateUtils.getTodayTime() is
	 * removed at once. An entry with exactly that value is kept.
	 */
	public void setEpg(MAMChannelEPG epg) {
		if (epgs == null) {
			epgs = new ArrayList<MAMChannelEPG>();
		}
		epgs.add(epg);

		// 移除过期的EPG
		long today = DateUtils.getTodayTime();
		// Removes through the Iterator, because calling remove on the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<MAMChannelEPG> it = epgs.iterator();
		while (it.hasNext()) {
			MAMChannelEPG entry = it.next();
			if (entry.getDate() < today) {
				it.remove();
			}
		}
	}

	public List<MAMUrl> getUrls() {
		if (urls == null) {
			urls = new ArrayList<MAMUrl>();
		}
		return urls;
	}

	public void setUrls(List<MAMUrl> urls) {
		this.urls = urls;
	}

	public MAMCatalogBase getCatalog() {
		return catalog;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getClassificationFirst() {
		return classificationFirst;
	}

	public void setClassificationFirst(String classificationFirst) {
		this.classificationFirst = classificationFirst;
	}

	public String getClassificationSecond() {
		return classificationSecond;
	}

	public void setClassificationSecond(String classificationSecond) {
		this.classificationSecond = classificationSecond;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	

	/**
	 * Unlike getEpgs and getUrls, this returns null when no children were set.
	 */
	public List<MAMShelves> getVideos() {
		return videos;
	}

	public void setVideos(List<MAMShelves> videos) {
		this.videos = videos;
	}
	

	/**
	 * Replaces the whole list without pruning past dates, unlike setEpg.
	 */
	public void setEpgs(List<MAMChannelEPG> epgs) {
		this.epgs = epgs;
	}

}
