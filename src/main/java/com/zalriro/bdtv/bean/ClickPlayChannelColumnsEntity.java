/*
 * Response that adds a list of channel name strings to the base status and message.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 点播频道名称列表
 */
public class ClickPlayChannelColumnsEntity extends BaseResponse {
	private static final long serialVersionUID = 1L;
	private List<String> data;

	public List<String> getData() {
		return data;
	}
}
