/*
 * Headline payload pairing two News lists, the main news list and the slides, each returned as
 * stored.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 头条：新闻列表与轮播图
 */
public class NewsTop implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<News> news;
	private List<News> slides;

	public List<News> getNews() {
		return news;
	}

	public List<News> getSlides() {
		return slides;
	}
}
