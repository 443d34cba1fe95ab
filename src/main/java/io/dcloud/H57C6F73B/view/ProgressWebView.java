/*
 * Adds a thin ProgressBar as a child view of the WebView itself. A WebChromeClient feeds the bar
 * the load progress, and onScrollChanged keeps the bar pinned to the visible top while the page
 * scrolls.
 */
package io.dcloud.H57C6F73B.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import io.dcloud.H57C6F73B.utils.BaseUtil;

/**
 * 顶部带加载进度条的WebView：进度条随页面加载前进，加载完成后隐藏
 */
public class ProgressWebView extends WebView {
    /**
     * Accessed both by the chrome client callback and by onScrollChanged.
     */
    private ProgressBar progressbar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style is needed so that setProgress draws a filling bar rather than a
        // spinner.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        // These are the absolute layout params that WebView inherits (width, height, x, y),
        // placing a 3 dp bar at the top-left corner.
        progressbar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) BaseUtil.dip2px(3), 0, 0));
        addView(progressbar);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 hides the bar. A later load reporting less than 100 makes it
                // visible again on the next branch.
                if (newProgress >= 100) {
                    progressbar.setVisibility(GONE);
                } else {
                    if (progressbar.getVisibility() == GONE)
                        progressbar.setVisibility(VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                // The superclass still receives every progress update.
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条跟随内容顶部
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        // Children of a WebView scroll with its content, so the bar is moved to the current scroll
        // offset to stay at the visible top.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
