/*
 * Serializable page of topic items. number carries the total count as a String rather than a
 * numeric type, and speciallist holds the News entries and is null until set.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;
import java.util.List;

/* *
 * 专题列表的数据
 */
public class SpecialList implements Serializable{
	private static final long serialVersionUID = 2988701969526056148L;
	// 总条数
	private String number;
	// 列表
	private List<News> speciallist;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
	public List<News> getSpeciallist() {
		return speciallist;
	}

	public void setSpeciallist(List<News> speciallist) {
		this.speciallist = speciallist;
	}

}
