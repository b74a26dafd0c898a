// Stand-in for the maker's SDK com.kmmob.altsdk: WebView with JavaScript on and page callbacks.
package com.kmmob.altsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWeb extends WebView {

    public interface OnPage {
        void onPageFinish(WebView webView);

        void onLoadResource(WebView webView, String url);
    }

    OnPage onPage;
    SwipeRefreshLayout swipeRefreshLayout;

    @SuppressLint("SetJavaScriptEnabled")
    public MyWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (onPage != null) {
                    onPage.onPageFinish(view);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (onPage != null) {
                    onPage.onLoadResource(view, url);
                }
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    public void setJsBack(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    public void setOnPage(OnPage onPage) {
        this.onPage = onPage;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }
}
