/*
 * Response wrapper holding a list of ClickPlayProgramColumnEntity items as its data; getData
 * returns null until setData is called.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 点播栏目列表
 */
public class ClickPlayProgramColumnListEntity extends BaseResponse {
	private static final long serialVersionUID = 5441681936740344659L;
	private List<ClickPlayProgramColumnEntity> data;

	public List<ClickPlayProgramColumnEntity> getData() {
		return data;
	}

	public void setData(List<ClickPlayProgramColumnEntity> data) {
		this.data = data;
	}

}
