/*
 * Shows a news item in the inherited web view, taking the page url from the serialized News extra
 * "news" and skipping the web setup when the extra or its url is missing.
 */
package com.zalriro.bdtv.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zalriro.bdtv.bean.News;

/**
 * 新闻详情页
 */
public class NewsDetailsActivity extends WebActivity {

	private Intent intent;
	private News newsParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView(){
		intent = getIntent();
		newsParam = (News) intent.getSerializableExtra("news");//获取新闻对象， 并得到里面的url
		if (newsParam != null && newsParam.getUrl() != null) {
			super.initView();
			url = newsParam.getUrl();
			allowGoBack = false;
			canRefresh = false;
			super.initView();
			refreshableView.setPadding(0, 0, 0, 0);
		}
	}
}
