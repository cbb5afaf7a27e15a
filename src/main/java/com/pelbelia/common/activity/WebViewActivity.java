/*
 * Opens a URL in a WebView inside AbsActivity. forward builds the intent and can append login
 * values to the URL. main loads the page and copies page titles into the title bar, and the
 * WebView is destroyed along with the activity.
 */
package com.pelbelia.common.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.R;

/**
 * 网页
 */
public class WebViewActivity extends AbsActivity {

    private WebView mWebView;

    /**
     * @param addArgs 是否在 url 后拼接 uid 和 token
     */
    public static void forward(Context context, String url, boolean addArgs) {
        if (addArgs) {
            CommonAppConfig appConfig = CommonAppConfig.getInstance();
            // Uses & when the URL already has a query and ? otherwise. For example, a URL ending
            // "?x=1" becomes "?x=1&uid=…&token=…", and one with no query gets "?uid=…&token=…".
            url += (url.contains("?") ? "&" : "?") + "uid=" + appConfig.getUid() + "&token=" + appConfig.getToken();
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void main() {
        // Read from the extra that forward writes.
        String url = getIntent().getStringExtra("url");
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title received replaces the title bar text.
                setTitle(title);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Guarded because the field is set only in main.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
