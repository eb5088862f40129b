/*
 * Read-only catalog metadata for a video: a poster holder plus channel, title, description, cast,
 * director, release date, language and country strings. ClickGridAdapter reads the small poster
 * and the title from it, and treats a null poster holder as no image.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 编目信息
 */
public class MAMCatalogBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private MAMPosters posters;
	private String channelName;
	private String title;
	private String description;
	private String protagonist;
	private String director;
	private String releaseDate;
	private String language;
	private String country;

	public MAMPosters getPosters() {
		return posters;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getProtagonist() {
		return protagonist;
	}

	public String getDirector() {
		return director;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}
}
