package io.dcloud.H57C6F73B.x5video;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.R;

/**
 * Web page opened from the course page (the book purchase link): shows the "fileUrl" extra in a
 * WebView under the "title" extra; the back icon closes it.
 */
public class BMWebView extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_webview_pay);
        webView = (WebView) findViewById(R.id.bm_web);
        back = (ImageView) findViewById(R.id.bm_back);
        TextView title = (TextView) findViewById(R.id.bm_webview_pay_tv_title);
        title.setText(getIntent().getStringExtra("title"));
        back.setOnClickListener(this);

        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("fileUrl"));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }
}
