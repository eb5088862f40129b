/*
 * Status code and message shared by the response types that extend it; both fields have getters
 * only.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 接口返回的公共部分：状态码与消息
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int statusCode;
	private String message;

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}
}
