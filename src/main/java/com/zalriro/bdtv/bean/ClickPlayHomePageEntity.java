/*
 * Response wrapper whose data payload is a list of ClickChannelHomePage items, adding only a
 * getter and setter to BaseResponse.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 用于封装共同点播首页的数据
 */
public class ClickPlayHomePageEntity extends BaseResponse {
	private static final long serialVersionUID = 5441681936740344659L;
	private List<ClickChannelHomePage> data;

	public List<ClickChannelHomePage> getData() {
		return data;
	}

	public void setData(List<ClickChannelHomePage> data) {
		this.data = data;
	}

}
