/*
 * Response wrapper carrying a list of CommonClickPlayItem entries in its data field, exposed
 * through a plain getter and setter.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 封装通用的点播图文
 */
public class CommonClickPlayEntity extends BaseResponse {
	private static final long serialVersionUID = 5441681936740344659L;

	private List<CommonClickPlayItem> data;

	public List<CommonClickPlayItem> getData() {
		return data;
	}

	public void setData(List<CommonClickPlayItem> data) {
		this.data = data;
	}

}
