/*
 * Opens one URL from the intent in a WebView with JavaScript enabled. An optional title bar shows
 * that same URL, and the status bar can be hidden with a fullscreen window flag.
 */
package com.rentedex.cmp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentedex.cmp.R;

/**
 * A web page opened on top of the others: extras url, useNativebanner (the native title bar) and
 * hideStatusBar; pageInfo describes the page for the page stack.
 */
public class StackWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("hideStatusBar", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_stack_web_view);
        String url = getIntent().getStringExtra("url");
        TextView banner = findViewById(R.id.tv_stack_web_title);
        // The bar shows the raw URL rather than a page title, and it stays visible unless
        // useNativebanner is false.
        banner.setText(url);
        banner.setVisibility(getIntent().getBooleanExtra("useNativebanner", true) ? View.VISIBLE : View.GONE);
        WebView webView = findViewById(R.id.wv_stack_web);
        // JavaScript is switched on before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
