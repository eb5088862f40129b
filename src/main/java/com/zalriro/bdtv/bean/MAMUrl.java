/*
 * Serializable link record holding an alias, a transcode template name and the URL string. All
 * three are plain nullable strings with no validation.
 */
package com.zalriro.bdtv.bean;

import java.io.Serializable;

/**
 * 用于封装相关链接
 */
public class MAMUrl implements Serializable {
	private static final long serialVersionUID = 2582221708807389730L;
	private String alias;
	private String transcodeTemplate;
	private String url;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTranscodeTemplate() {
		return transcodeTemplate;
	}

	public void setTranscodeTemplate(String transcodeTemplate) {
		this.transcodeTemplate = transcodeTemplate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
