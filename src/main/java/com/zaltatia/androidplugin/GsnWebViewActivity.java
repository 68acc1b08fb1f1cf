/*
 * Shows a full-screen web page whose URL comes from the launching intent under
 * UnityHelpers.EXTRA_MESSAGE. Links load inside the same WebView. The activity closes when a link
 * ends in :// or when page script calls finishActivity on the object exposed as JCB.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class GsnWebViewActivity extends Activity {

	@Override
	@JavascriptInterface
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout view = new LinearLayout(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOrientation(LinearLayout.HORIZONTAL);
        
        setContentView(view);
        
    	Intent intent = getIntent();
        String url = intent.getStringExtra(UnityHelpers.EXTRA_MESSAGE);
        
        WebView webView = new WebView(this);
    	webView.setWebViewClient(new WebViewClient() {
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			if (url.endsWith("://")) { 
    				finish();
    			} else { 
    				view.loadUrl(url);
    			}
    		    return true;
    		}
    	});

    	webView.getSettings().setJavaScriptEnabled(true);
    	// Script on the page reaches the inner class under the name JCB, for example
    	// JCB.finishActivity().
    	webView.addJavascriptInterface(new JavascriptCallback(), "JCB");
    	view.addView(webView);    	
    	webView.loadUrl(url);
    }
    
    public class JavascriptCallback {
       @JavascriptInterface
       public void finishActivity() {
    	   finish();
       }
    }
}
