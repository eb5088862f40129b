/*
 * Topic header record with a title and an image string, both exposed only through getters.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 专题信息：标题与头图
 */
public class SpecialInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String img;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}
}
