/*
 * Shows one video by loading an embed page, taken from a string resource, into a WebView, with
 * JavaScript turned on so that the page's player can run.
 */
package com.talrotor.bataapplication.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.R;

/**
 * The shop's video, played from the embed page in R.string.youtube_url.
 */
public class YoutubeFragment extends Fragment {

    public static Fragment newInstance() {
        return new YoutubeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube, container, false);
        WebView webView = view.findViewById(R.id.web_view_youtube);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(getString(R.string.youtube_url));
        return view;
    }
}
