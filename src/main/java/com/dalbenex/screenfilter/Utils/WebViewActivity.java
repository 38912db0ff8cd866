/*
 * Screen that reads two string extras from its starting intent: one fills the toolbar's text view
 * and the other is the address the web view loads.
 */
package com.dalbenex.screenfilter.Utils;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbenex.screenfilter.BaseActivity;
import com.dalbenex.screenfilter.R;

/**
 * Shows the page of the "webViewUrl" extra under a toolbar titled by the "toolbarTitle" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The toolbar becomes the support action bar before its title view is filled.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TextView toolbarText = (TextView) findViewById(R.id.toolbarText);
        toolbarText.setText(getIntent().getStringExtra("toolbarTitle"));
        WebView webView = (WebView) findViewById(R.id.webView);
        // The page loads once, in onCreate; no WebView settings are changed here.
        webView.loadUrl(getIntent().getStringExtra("webViewUrl"));
    }
}
