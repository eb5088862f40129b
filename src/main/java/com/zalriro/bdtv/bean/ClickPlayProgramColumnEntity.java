/*
 * Serializable column record with an id and a display name, both exposed only through getters.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 点播节目栏目
 */
public class ClickPlayProgramColumnEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
