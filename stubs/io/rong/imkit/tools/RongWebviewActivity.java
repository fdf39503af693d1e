// Stand-in for the IM kit (RongCloud IMKit): the plain web page of a link tapped in a chat
// (extra "url"), with the page title shown above it.
package io.rong.imkit.tools;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import io.rong.imkit.R;

public class RongWebviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_webview);
        final TextView title = findViewById(R.id.rc_web_title);
        WebView webView = findViewById(R.id.rc_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        String url = getIntent().getStringExtra("url");
        title.setText(url);
        webView.loadUrl(url);
    }
}
