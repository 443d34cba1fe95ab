/*
 * A WebView whose constructors only pass through to the superclass. All page settings are applied
 * by setCach, so callers must call it before loading content, or the pages run without scripts or
 * storage.
 */
package io.dcloud.H57C6F73B.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the HTML descriptions of courses and knowledge points. setCach turns on what those
 * pages need: JavaScript (their image taps call window.jsObj.showBigImage), DOM storage and the
 * HTTP cache (under the activity's cache dir).
 */
public class GLDWebView extends WebView {

    public GLDWebView(Context context) {
        super(context);
    }

    public GLDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCach(Activity activity) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Enables the database storage API in addition to DOM storage.
        settings.setDatabaseEnabled(true);
        // LOAD_DEFAULT uses cached responses while they are valid and fetches from the network
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        // A wide viewport with overview mode zooms pages out to fit the view's width.
        settings.setUseWideViewPort(true);
        // This encoding is used only for pages that declare none.
        settings.setDefaultTextEncodingName("utf-8");
    }
}
