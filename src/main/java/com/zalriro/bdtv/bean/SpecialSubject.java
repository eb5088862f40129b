/*
 * Serializable topic payload combining an id, descriptive info, the category list and a map from
 * category id to that category's News items.
 */
package com.zalriro.bdtv.bean;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.List;

/* *
 * 用于封装专题的数据
 */
public class SpecialSubject implements Serializable {
	private static final long serialVersionUID = 2988701969526056148L;
	private String id;
	private SpecialInfo info;
	private List<SpecialType> type;
	/**
	 * Keyed by the cid of each SpecialType; SubjectGridAdapter reads a clicked category's list
	 * from here. Gson's LinkedTreeMap keeps insertion order.
	 */
	private LinkedTreeMap<String, List<News>> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SpecialInfo getInfo() {
		return info;
	}

	public void setInfo(SpecialInfo info) {
		this.info = info;
	}

	public List<SpecialType> getType() {
		return type;
	}

	public void setType(List<SpecialType> type) {
		this.type = type;
	}

	public LinkedTreeMap<String, List<News>> getList() {
		return list;
	}

	public void setList(LinkedTreeMap<String, List<News>> list) {
		this.list = list;
	}
}
