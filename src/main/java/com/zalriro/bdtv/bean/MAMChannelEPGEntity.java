/*
 * Response wrapper whose data payload is a list of MAMChannelEPG day schedules, with no logic
 * beyond the accessors.
 */
package com.zalriro.bdtv.bean;

import java.util.List;

/**
 * 用于封装EPG对象
 */
public class MAMChannelEPGEntity extends BaseResponse {
	private static final long serialVersionUID = 5441681936740344659L;
	private List<MAMChannelEPG> data;

	public List<MAMChannelEPG> getData() {
		return data;
	}

	public void setData(List<MAMChannelEPG> data) {
		this.data = data;
	}

}
