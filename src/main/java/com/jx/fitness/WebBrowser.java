/*
 * Loads the "url" extra in a WebView with JavaScript enabled. It exposes a WebBrowserInterface to
 * the page under the name "Fitness" so that the page can call back into the app.
 */
package com.jx.fitness;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jx.fitness.Util.WebBrowserInterface;

/**
 * 账号网页：打开 intent 中的 url，页面通过 WebBrowserInterface 回调
 */
public class WebBrowser extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebBrowserInterface(this), "Fitness");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
