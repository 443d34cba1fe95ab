/*
 * onCreate loads the layout, sets the theme colour through BaseActivity and then calls initView
 * and initListener. initView reads the two extras and shows exactly one of the two views for the
 * resource. The back arrow and the back key both close the activity.
 */
package io.dcloud.H57C6F73B.x5video;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.utils.SystemBarTintManager;

/**
 * Shows one resource from the "fileUrl" extra, either as an image or as a web page, and the "type"
 * extra decides which.
 */
public class BMWebView extends BaseActivity {
    private WebView webView;
    private ImageView imageView;
    private ImageView back;
    private String fileUrl;
    private SystemBarTintManager tintManager;
    private TextView bm_webview_pay_tv_title;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bm_webview_pay);
        // setColor comes from BaseActivity and is passed the theme colour resource.
        setColor(this, getResources().getColor(R.color.them_blue));
        initView();
        initListener();
    }

    public void setStatusBarColor() {
        // The status bar tint is applied only on KitKat (API 19) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each call constructs another tint manager, which adds another tint view over the
            // window.
            tintManager = new SystemBarTintManager(this);
            tintManager.setTintColor(Color.parseColor("#1987ff"));
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    public void initView() {

        webView = findViewById(R.id.bm_web);
        imageView = findViewById(R.id.bm_img);
        back = findViewById(R.id.bm_back);
        bm_webview_pay_tv_title = findViewById(R.id.bm_webview_pay_tv_title);
        fileUrl = getIntent().getStringExtra("fileUrl");
        type = getIntent().getStringExtra("type");
        // The title is the same for both kinds of content.
        bm_webview_pay_tv_title.setText("配书购买");
        // Only the exact value "img" picks the image view. A missing type or any other value falls
        // through to the WebView. The null check comes first so equals is never called on null.
        if (type != null && type.equals("img")) {
            imageView.setVisibility(View.VISIBLE);
            // Glide is bound to this activity, so the load follows the activity's lifecycle.
            Glide.with(this).load(fileUrl).into(imageView);
        } else {
            webView.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Enables the database storage API in addition to DOM storage.
            webSettings.setDatabaseEnabled(true);
            webView.loadUrl(fileUrl);
            // Setting any WebViewClient makes link navigation load inside this WebView instead of
            // handing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow closes the activity the same way as the back key.
                finish();
            }
        });

    }
}
