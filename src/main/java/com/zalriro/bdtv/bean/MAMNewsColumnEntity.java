/*
 * Response wrapper carrying a list of NewsDataEntitty column entries as its data, exposed via
 * plain accessors.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 用于封装新闻栏目数据
 */
public class MAMNewsColumnEntity extends BaseResponse {
	private static final long serialVersionUID = 6385841518572751457L;
	private List<NewsDataEntitty> data;

	public List<NewsDataEntitty> getData() {
		return data;
	}

	public void setData(List<NewsDataEntitty> data) {
		this.data = data;
	}

}
