/*
 * News record with an id, title, second title, image, type code and link. Equality and hash use
 * only newsid; an item with a null newsid equals nothing, not even itself, and hashes to 0.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 新闻条目; type "1" 新闻, "2" 视频, "3" 专题. Equal by newsid, so the lists drop repeats.
 */
public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	private String newsid;
	private String title;
	private String ftitle;
	private String img;
	private String type;
	private String url;

	public String getNewsid() {
		return newsid;
	}

	public String getTitle() {
		return title;
	}

	public String getFtitle() {
		return ftitle;
	}

	public String getImg() {
		return img;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof News && newsid != null && newsid.equals(((News) o).newsid);
	}

	@Override
	public int hashCode() {
		return newsid == null ? 0 : newsid.hashCode();
	}
}
