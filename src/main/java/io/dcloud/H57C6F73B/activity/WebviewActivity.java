/*
 * Previews one task resource inside a web view or an image view, picking the route from the
 * weikeType extra. PDF and BIMFACE preview URLs are built on the device; Word, Excel, PPT, image
 * and server-resolved links are requested first, and the reply is loaded in
 * callBackForServerSuccess. When a nowTime extra is present, a TimerUtil measures viewing time,
 * and each pause adds it to the TimerRecord row whose studyStartTime equals nowTime. In task mode,
 * pressing back returns taskPostion and isComplete to the caller through setResult.
 */
package io.dcloud.H57C6F73B.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.popWindow.ShowLargeImageView;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.TimerUtil;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.view.ProgressWebView;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;

public class WebviewActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout tv_top_header;
    private ImageView tv_top_back;
    private ProgressWebView webview_gldwebview;
    private ImageView webview_activity_img;
    private TextView tv_top_title;
    private TextView webview_activity_tv_hit;
    private ShowLargeImageView showLargeImageView;
    private boolean isTask = false;
    /**
     * Stays -1 unless the screen was opened in task mode.
     */
    private int taskPostion = -1;
    /**
     * Set once a page finishes loading or an image URL arrives; it is sent back to the caller as
     * the completion flag.
     */
    private boolean isComplete = false;
    /**
     * An empty or null value turns study-time tracking off.
     */
    private String nowTime = "";
    private TimerUtil timerUtil;
    private ScrollView webview_activity_img_scrolview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_activity);
        setColor(WebviewActivity.this, getResources().getColor(R.color.them_blue));

        bindViews();
        setListener();
        String titlename = getIntent().getStringExtra("titlename");
        // Uses a default title when the titlename extra is null or empty.
        tv_top_title.setText(BaseUtil.isnull(titlename) ? "文档在线预览" : titlename);
        String weikeid = getIntent().getStringExtra("weikeid");
        String weikeType = getIntent().getStringExtra("weikeType");
        nowTime = getIntent().getStringExtra("nowTime");
        String weikeurl = getIntent().getStringExtra("weikeurl");
        String knowledgeId = getIntent().getStringExtra("knowledgeId");
        // A timer exists only when nowTime is given; onPause and onRestart test both conditions,
        // and onDestroy tests only that the timer exists.
        if (!BaseUtil.isnull(nowTime)) {
            timerUtil = new TimerUtil(0, "timerUtil");
        }
        isTask = getIntent().getBooleanExtra("isTask", false);
        if (isTask) {
            taskPostion = getIntent().getIntExtra("taskPostion", -1);
        }
        int showUrlFlag = getIntent().getIntExtra("showUrlFlag", 0);
        // A URL resource without showUrlFlag 1 loads the weikeurl extra directly and skips the
        // switch. TaskInforActivity sends showUrlFlag 1, so its URL resources fall through to the
        // URL case and are resolved by the server.
        if ("URL".equals(weikeType) && 1 != showUrlFlag) {//文档是一个链接
            webview_gldwebview.loadUrl(weikeurl);
            return;
        }
        // By default the web view shows and the image scroll view is hidden; only the IMAGE case
        // reverses this.
        webview_gldwebview.setVisibility(View.VISIBLE);
        webview_activity_img_scrolview.setVisibility(View.GONE);
        // weikeType must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (weikeType) {
            case "PPT":
            case "EXCEL":
            case "WORD": {
                HashMap<String, String> map = new HashMap<>();
                map.put("ticket", APPAplication.getInstance().getTicket());
                // The resource id goes as a separate argument; the preview URL in the reply is
                // loaded by the WORDPREVIEW branch.
                NetManager.getInstanse().requestDataObject(BaseHttpInformation.WORDPREVIEW, weikeid, map, this);
                break;
            }
            case "PDF": {
                // Example of the built URL: the PDFPREVIEW path followed by
                // ?ticket=<ticket>&weikeId=<id>. No server round trip is needed first.
                webview_gldwebview.loadUrl(BaseHttpInformation.PDFPREVIEW.getUrlPath() + "?ticket=" + APPAplication.getInstance().getTicket() + "&weikeId=" + weikeid);
                break;
            }
            case "BIMFACE": {
                // For BIMFACE the id is added to the path itself, and only the ticket is passed as
                // a query parameter.
                webview_gldwebview.loadUrl(BaseHttpInformation.BIMFACEPREVIEW.getUrlPath() + weikeid + "?ticket=" + APPAplication.getInstance().getTicket());
                break;
            }
            case "IMAGE": {
                webview_gldwebview.setVisibility(View.GONE);
                webview_activity_img_scrolview.setVisibility(View.VISIBLE);
                HashMap<String, String> map = new HashMap<>();
                map.put("ticket", APPAplication.getInstance().getTicket());
                NetManager.getInstanse().requestDataObject(BaseHttpInformation.IMAGPREVIEW, weikeid, map, this);
                break;
            }
            case "URL": {//网页
                HashMap<String, String> map = new HashMap<>();
                map.put("ticket", APPAplication.getInstance().getTicket());
                map.put("knowledgeId", knowledgeId);
                NetManager.getInstanse().requestDataObject(BaseHttpInformation.URLPREVIEW, weikeid, map, this);
                break;
            }
            case "ZIP": {
                // ZIP and unknown types only dismiss the dialog and show a toast. Nothing loads,
                // so isComplete stays false.
                cancelProgressDialog();
                ToastNoRepeatUtil.showToast(getApplicationContext(), "暂不支持该文件在线预览");
                break;
            }
            default: {
                cancelProgressDialog();
                ToastNoRepeatUtil.showToast(WebviewActivity.this, "暂不支持该文件在线预览");
                break;
            }
        }

    }

    @Override
    protected void onPause() {
        // The timer is paused before super.onPause, and its reading is added to the stored study
        // time. Example: a stored studyTime of 30 with getTime returning 12 becomes 42. If no row
        // matches nowTime, the reading is not stored.
        if (!BaseUtil.isnull(nowTime) && timerUtil != null) {

            timerUtil.pause();
            int time = timerUtil.getTime();


            WhereBuilder b = WhereBuilder.b("studyStartTime", "=", nowTime);
            TimerRecord firstDataByCondition = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, b);
            if (firstDataByCondition != null) {
                firstDataByCondition.setStudyTime(firstDataByCondition.getStudyTime() + time);
                TimerRecordDbHelper.getInstance().updateData(firstDataByCondition, "studyTime");
            }
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!BaseUtil.isnull(nowTime) && timerUtil != null) {
            // Resumes the timer that onPause stopped when the screen returns to the foreground.
            timerUtil.restart();
        }
    }

    @Override
    protected void onDestroy() {
        if (timerUtil != null) {
            // Runs whenever a timer was created, whatever nowTime holds.
            timerUtil.destroy();
        }
        super.onDestroy();
    }

    private void setListener() {
        tv_top_back.setOnClickListener(this);
        webview_activity_img.setOnClickListener(this);

        // Both onReceivedError overloads dismiss the dialog, so load errors close it on devices
        // that call either one. A finished page marks the resource complete.
        webview_gldwebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                cancelProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                cancelProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isComplete = true;
                cancelProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelProgressDialog();
                if (isTask) {
                    Intent intent = getIntent();
                    intent.putExtra("taskPostion", taskPostion);
                    intent.putExtra("isComplete", isComplete);
                    setResult(RESULT_OK, intent);
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindViews() {
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_back = findViewById(R.id.tv_top_back);
        webview_activity_img = findViewById(R.id.webview_activity_img);
        tv_top_title = findViewById(R.id.tv_top_title);
        webview_gldwebview = findViewById(R.id.webview_gldwebview);
        webview_activity_tv_hit = findViewById(R.id.webview_activity_tv_hit);
        webview_activity_img_scrolview = findViewById(R.id.webview_activity_img_scrolview);


    }

    @Override
    public void onClick(View v) {

        if (v == webview_activity_img) {
            // The URL is stored as a view tag by the IMAGPREVIEW branch; until then a tap does
            // nothing.
            final String url = (String) (webview_activity_img.getTag(R.id.webview_activity_img));
            if (BaseUtil.isnull(url)) {
                return;
            }

            // A new popup is created on each tap and anchored to the layout's root view.
            showLargeImageView = new ShowLargeImageView(WebviewActivity.this, findViewById(R.id.webview_activity_ln_root));
            showLargeImageView.setImageURL(url);
            showLargeImageView.show();
        } else if (v == tv_top_back) {
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataFailed(baseNobackData, baseResult);
        // Only the three server-resolved previews react here, by dismissing the dialog and showing
        // a failure toast on the UI thread.
        switch (baseNobackData.getBaseHttpInformation()) {
            case URLPREVIEW:
            case WORDPREVIEW:
            case IMAGPREVIEW: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        ToastNoRepeatUtil.showToast(mContext, "加载失败");
                    }
                });
                break;
            }
        }

    }

    @Override
    public void callBackForServerFailed(BaseNobackData model, BaseResult baseResult) {
        super.callBackForServerFailed(model, baseResult);
        // A server failure on these requests dismisses the dialog but shows no toast.
        switch (model.getBaseHttpInformation()) {
            case URLPREVIEW:
            case WORDPREVIEW:
            case IMAGPREVIEW: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                    }
                });
                break;
            }
        }
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData model) {
        super.callBackForServerSuccess(model);
        switch (model.getBaseHttpInformation()) {
            case WORDPREVIEW: {
                // The raw response body is the preview URL. The dialog stays open until the page
                // finishes or fails to load.
                final String previewUrl = model.getResponse();
                LogUtils.e(getClass().getSimpleName(), previewUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview_gldwebview.loadUrl(previewUrl);
                    }
                });
                break;
            }
            case IMAGPREVIEW: {
                final String imageUrl = model.getResponse();
                // A null context drops the reply, so the image is not shown and isComplete stays
                // false.
                if (mContext == null) {
                    return;
                }
                cancelProgressDialog();
                // The image counts as complete as soon as its URL arrives, before the picture has
                // loaded.
                isComplete = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag lets onClick open the same URL at full size.
                        webview_activity_img.setTag(R.id.webview_activity_img, imageUrl);
                        BaseUtil.loadImgNoCache(R.drawable.defalt_img, R.drawable.defalt_img, imageUrl, mContext, webview_activity_img);
                    }
                });
                break;
            }
            case URLPREVIEW: {
                try {
                    // Expects JSON with data.weikeurl. Anything missing, failing isHttpUrl, or
                    // malformed JSON dismisses the dialog and shows nothing.
                    JSONObject responseResult = new JSONObject(model.getResponse());
                    JSONObject data = responseResult.optJSONObject("data");
                    if (data == null) {
                        cancelProgressDialog();
                        return;
                    }
                    final String weikeurl = data.optString("weikeurl", "");
                    LogUtils.e(getClass().getSimpleName(), weikeurl);
                    if (BaseUtil.isnull(weikeurl) || !BaseUtil.isHttpUrl(weikeurl)) {
                        cancelProgressDialog();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the dialog is left open for onPageFinished or
                            // onReceivedError to dismiss.
                            webview_gldwebview.loadUrl(weikeurl);
                        }
                    });
                } catch (JSONException e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
