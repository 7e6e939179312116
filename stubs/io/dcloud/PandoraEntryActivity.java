package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Stand-in for the DCloud web runtime's entry activity (the host of the app's HTML5 pages, which
 * is not rebuilt here): it opens the web app's launch page main.html in a real WebView and then
 * calls onRuntimeCreate. The pages themselves are not part of this project.
 */
public class PandoraEntryActivity extends Activity {
    public static final String LAUNCH_PAGE = "file:///android_asset/apps/www/main.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a new runtime start opens its pages afresh
        SDK.obtainAllIWebview().clear();
        setContentView(new IWebview(this, LAUNCH_PAGE).obtainWebview());
        onRuntimeCreate(savedInstanceState);
    }

    protected void onRuntimeCreate(Bundle savedInstanceState) {
    }

    public Context getContext() {
        return this;
    }
}
