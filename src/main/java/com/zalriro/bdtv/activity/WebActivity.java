/*
 * Hosts one WebView with JavaScript enabled inside a RefreshableView: pulling down reloads the
 * page, and a finished page load ends a running refresh. Subclasses set url, allowGoBack and
 * canRefresh and then call initView, which looks up both views, wires the two callbacks and loads
 * url. Either view may be absent from the layout, and every use of them is null-checked.
 */
package com.zalriro.bdtv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalriro.bdtv.R;
import com.zalriro.bdtv.view.RefreshableView;

/**
 * 网页基类（NewsDetailsActivity 继承）：设置 url / allowGoBack / canRefresh 后调用 initView()。
 * initView may run more than once; each run re-reads the three fields.
 */
public class WebActivity extends Activity {

	/** 要加载的网址，为 null 时不加载 */
	protected String url;
	/** 返回键是否先在网页历史中后退 */
	protected boolean allowGoBack = true;
	/** 是否允许下拉刷新 */
	protected boolean canRefresh = true;
	protected RefreshableView refreshableView;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		refreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		webView = (WebView) findViewById(R.id.webview);
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			// 链接在本页面内打开；页面加载完结束下拉刷新
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String loaded) {
					// onPageFinished also fires for loads not started by a pull, so finishRefresh
					// runs only while a refresh is in progress.
					if (refreshableView != null && refreshableView.isRefreshing()) {
						refreshableView.finishRefresh();
					}
				}
			});
		}
		if (refreshableView != null) {
			// Applied again on every initView, so a subclass can change canRefresh and call
			// initView again.
			refreshableView.setRefreshEnabled(canRefresh);
			refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
				@Override
				public void onRefresh(RefreshableView view) {
					if (webView != null) {
						webView.reload();
					}
				}
			});
		}
		if (webView != null && url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 只有 allowGoBack 时返回键先在网页历史中后退
		if (keyCode == KeyEvent.KEYCODE_BACK && allowGoBack && webView != null
				&& webView.canGoBack()) {
			webView.goBack();
			// Returning true consumes the back key, so the activity stays open while the page has
			// history to go back to.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
