/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 点播频道首页条目
 */
public class ClickChannelHomePage implements Serializable {
	private static final long serialVersionUID = 1L;
}
