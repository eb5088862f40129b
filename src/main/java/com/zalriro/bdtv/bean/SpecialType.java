/*
 * Topic category record with a category id and a category name, both exposed only through getters.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 专题分类
 */
public class SpecialType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cid;
	private String cname;

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}
}
