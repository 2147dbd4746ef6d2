package com.veldevik.games.TOF.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog whose only content is a WebView that fills it. Back closes it as any dialog.
 */
public class CustomDialog extends Dialog {
	private WebView mWebView;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mWebView = new WebView(context);
		// Pages and their links open inside the dialog, not in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void show() {
		super.show();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void showWebView(String url) {
		Debug.Log("url: " + url);
		mWebView.loadUrl(url);
	}
}
