/*
 * Shows a fixed web page full screen, with no title bar, in a WebView built in code with
 * JavaScript enabled.
 */
package com.syledor.tapatalktshirtforums.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class VendorsActivity extends Activity {
	VendorsActivity mActivity;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity = this;
		
		webView = new WebView(mActivity);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl("https://www.vendor-board.example/mpv/");
		setContentView(webView);
	}
	
	

}
