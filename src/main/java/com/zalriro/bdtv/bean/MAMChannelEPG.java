/*
 * Serializable holder for one day's programme list and its date as a long. MAMShelves.setEpg
 * compares that date with today's time to drop past days.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于封装频道EPG,相关API : EPG获取
 */
public class MAMChannelEPG implements Serializable{
	private static final long serialVersionUID = 2988701969526056148L;
	// 数据集合
	private List<MAMChannelProgram> epg;
	// 日期
	private long date;

	public MAMChannelEPG() {
		super();
	}

	public MAMChannelEPG(long date, List<MAMChannelProgram> epg) {
		super();
		this.epg = epg;
		this.date = date;
	}

	/**
	 * Lazily creates and stores an empty list, so callers can iterate or add without a null check
	 * and later additions persist.
	 */
	public List<MAMChannelProgram> getEpg() {
		if (epg == null) {
			epg = new ArrayList<MAMChannelProgram>();
		}
		return epg;
	}

	public void setEpg(List<MAMChannelProgram> epg) {
		this.epg = epg;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
