package com.cysavik.jelly2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        
        WebView webView = (WebView)findViewById(R.id.webview_webview);
        
        WebSettings wset = webView.getSettings();
        wset.setJavaScriptEnabled(true);			// 자바스크립트 인터페이스를 사용할 수 있도록 한다.
        
        webView.setWebViewClient(new WebViewClient());	// 각 Link는 WebView에서 실행한다.
        webView.setWebChromeClient(new WebChromeClient() {	// Json, Device API 등의 Dialog가 정상적으로 실행될 수 있도록 한다.
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        		result.confirm();
        		view.stopLoading();
        		System.out.println("message " + message);
        		System.out.println("url " + url);
        		if ( message.equals("close") ) {
        			finish();
        		} else if ( message.startsWith("tel://") ) {
        			 String tel = message.replace("/", "").replace("-", "");
        			 Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        			 startActivity(it);
        		} else if ( message.startsWith("mailto://") ) {
        			 Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(message.replace("/", "")));
        			 startActivity(it);
        		} else {
        			view.loadUrl(message);
        		}
        		
        		// Returning true marks the alert as handled, so WebView shows no dialog of its
        		// own.
        		return true;
        	}
        });

        Intent intent = getIntent();
        // Callers must put a "URL" extra; with no extras, getExtras() returns null and this line
        // throws.
        String url = intent.getExtras().getString("URL");
        webView.loadUrl(url);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
