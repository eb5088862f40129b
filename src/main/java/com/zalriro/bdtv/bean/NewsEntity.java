/*
 * Response wrapper whose data is a single NewsTop object rather than a list.
 */
package com.zalriro.bdtv.bean;

public class NewsEntity extends BaseResponse {
	private static final long serialVersionUID = 5441681936740344659L;

	private NewsTop data;

	public NewsTop getData() {
		return data;
	}

	public void setData(NewsTop data) {
		this.data = data;
	}


}
