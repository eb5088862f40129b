/*
 * Response wrapper whose data is the top-level list of MAMShelves nodes, each of which may nest
 * further entries in videos.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 封装目录与频道接口的原始数据格式
 */
public class MAMShelvesEntity extends BaseResponse {
	private static final long serialVersionUID = 5441681936740344659L;
	private List<MAMShelves> data;

	public List<MAMShelves> getData() {
		return data;
	}

	public void setData(List<MAMShelves> data) {
		this.data = data;
	}
	
}
