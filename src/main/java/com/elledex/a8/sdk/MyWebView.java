package com.elledex.a8.sdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the URL given to SetUrl in a WebView, under a title bar. Links open in the same view.
 */
public class MyWebView extends AppCompatActivity {
    private static String m_url = "";

    public static void SetUrl(String url) {
        m_url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(m_url);
    }
}
