package com.talrotor.bataapplication;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra in a WebView.
 */
public class BlogActivity extends ToolbarActivity {

    public BlogActivity() {
        super(R.layout.activity_blog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");

        WebView webView = findViewById(R.id.web_view);
        // Without a client the page would open in the browser instead of this screen.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
