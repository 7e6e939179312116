package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import io.dcloud.feature.internal.sdk.SDK;

/**
 * Stand-in for the DCloud runtime's page handle: one page of the web app in a real WebView.
 * Creating one opens the page and lists it in SDK.obtainAllIWebview(), as the runtime does when
 * the web app opens a page.
 */
public class IWebview {
    private final String url;
    private final WebView webView;

    public IWebview(Context context, String url) {
        this.url = url;
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl(url);
        SDK.obtainAllIWebview().add(this);
    }

    public String getOriginalUrl() {
        return url;
    }

    public WebView obtainWebview() {
        return webView;
    }

    /**
     * Runs a javascript: URL in the page, on the main thread as WebView requires.
     */
    public void evalJS(final String js) {
        Log.i("IWebview", url + " <- " + js);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
