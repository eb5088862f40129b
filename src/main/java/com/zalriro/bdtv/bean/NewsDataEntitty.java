/*
 * A news column record with a class id and a class name, both exposed only through getters.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 新闻栏目
 */
public class NewsDataEntitty implements Serializable {
	private static final long serialVersionUID = 1L;
	private String classid;
	private String classname;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}
}
