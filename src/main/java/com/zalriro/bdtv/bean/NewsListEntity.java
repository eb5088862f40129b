/*
 * Response that adds a list of News items to the base status and message.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 栏目新闻列表
 */
public class NewsListEntity extends BaseResponse {
	private static final long serialVersionUID = 1L;
	private List<News> data;

	public List<News> getData() {
		return data;
	}
}
