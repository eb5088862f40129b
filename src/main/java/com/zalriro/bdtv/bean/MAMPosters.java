/*
 * Holds one poster URL, the small size, which grid cells pass to the image loader.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 海报地址
 */
public class MAMPosters implements Serializable {
	private static final long serialVersionUID = 1L;
	private String small;

	public String getSmall() {
		return small;
	}
}
