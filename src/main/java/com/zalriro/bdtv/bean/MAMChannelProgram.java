package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 节目单中的一个节目; starttime in ms since the epoch
 */
public class MAMChannelProgram implements Serializable {
	private static final long serialVersionUID = 1L;
	private long starttime;
	private String name;

	public long getStarttime() {
		return starttime;
	}

	public String getName() {
		return name;
	}
}
