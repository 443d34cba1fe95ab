/*
 * Builds a shareable course poster. onCreate binds the views, reads the course, inviter name and
 * share link from the launching Intent, fills the poster (cover, name, day count and a QR code of
 * the link with "&iter=" plus the user id), then logs a poster-generation event. Tapping the save
 * button renders two views to bitmaps on a worker thread, merges and saves them, and opens a share
 * dialog whose channel choices pass the saved image to JavaScript in the shared web view and log
 * the share. courseInfoNew is read by almost every step, so it must be set before setListener and
 * the log calls run.
 */
package io.dcloud.H57C6F73B.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.CourseInfoNew;
import io.dcloud.H57C6F73B.dalog.DialogShare;
import io.dcloud.H57C6F73B.dalog.RuleDialog;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.QrCodeCreator;
import io.dcloud.H57C6F73B.view.RoundedImageView;
import io.dcloud.H57C6F73B.x5video.APPAplication;
import io.dcloud.H57C6F73B.x5video.x5webview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybillActivity extends BaseActivity implements  android.view.View.OnClickListener{
    /**
     * Course id from the Intent; in the code here it is read only as courseId in the
     * course-details request.
     */
    private String id = "";
    private String name = "";
    /**
     * Appended to the share link as the iter parameter, so the QR code carries the inviter's id.
     */
    private String userId = "";
    /**
     * Base share link that setdata extends with "&iter=" and userId before encoding it as a QR
     * code.
     */
    private String content = "";
    /**
     * Forwarded unchanged as isChargeCourse in the share-log requests.
     */
    private String courseType;
    private ImageView tv_top_back;//返回
    private TextView tv_top_title;//标题
    private RelativeLayout tv_top_header;//头部
    private TextView playbll_tv_rule;//海报规则
    private LinearLayout playbill_ln_content;//内容
    private View playbill_ln_content_view;//内容
    private RoundedImageView playbll_img_course;
    private TextView playbll_tv_coursename;
    private TextView playbill_tv_username;//名字
    private TextView playbill_tv_day;
    private TextView playbill_tv_text1;
    private TextView playbill_tv_text2;
    private ImageView playbill_img_qrcode;
    private Button playbill_btn_apply;//保存海报
    private RuleDialog ruleDialog;
    /**
     * Comes from the Intent and is replaced when a course-details reply arrives; setdata, the log
     * calls and the share payload all read it.
     */
    private CourseInfoNew courseInfoNew;
    /**
     * Created on the first successful save and reused afterwards.
     */
    private DialogShare dialogShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews must run before setListener and setdata write into the views,
        // and getExtra must run before setListener reads name, content, userId and courseInfoNew.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playbill);
        setColor(this, getResources().getColor(R.color.them_blue));
        // Logs the cache directory chosen by getDiskCachePath below.
        LogUtils.e(TAG, getDiskCachePath(this));
        bindViews();
        getExtra();
        setListener();
        commitPlaybillLog();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses any progress dialog and finishes; returning true consumes the key so
        // super does not handle it too. The header back button calls this with a null event, which
        // works because the BACK branch never reads event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelProgressDialog();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setListener() {
        playbll_tv_rule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        playbll_tv_rule.getPaint().setAntiAlias(true);//抗锯齿
        playbll_img_course.setCornerRadius(5);
        tv_top_back.setOnClickListener(this);
        playbll_tv_rule.setOnClickListener(this);
        playbill_btn_apply.setOnClickListener(this);
        // Shows "我是" + name + a full-width comma; if the Intent had no name, Java concatenation
        // prints the text null.
        playbill_tv_username.setText("我是" + name + "，");
        // Fills the poster from the Intent data read in getExtra.
        setdata();
    }

    public void getExtra() {
        // getStringExtra gives null for a missing key, so each absent extra replaces the ""
        // default with null.
        id = getIntent().getStringExtra("id");
        userId = getIntent().getStringExtra("userId");
        name = getIntent().getStringExtra("name");
        content = getIntent().getStringExtra("content");
        courseType = getIntent().getStringExtra("courseType");
        courseInfoNew = (CourseInfoNew) getIntent().getSerializableExtra("courseInfoNew");

    }

    private void bindViews() {
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);
        playbll_tv_rule = findViewById(R.id.playbll_tv_rule);
        playbill_ln_content = findViewById(R.id.playbill_ln_content);
        playbill_ln_content_view = findViewById(R.id.playbill_ln_content_view);

        playbll_img_course = findViewById(R.id.playbll_img_course);
        playbll_tv_coursename = findViewById(R.id.playbll_tv_coursename);
        playbill_tv_username = findViewById(R.id.playbill_tv_username);
        playbill_tv_day = findViewById(R.id.playbill_tv_day);
        playbill_tv_text1 = findViewById(R.id.playbill_tv_text1);
        playbill_tv_text2 = findViewById(R.id.playbill_tv_text2);
        playbill_img_qrcode = findViewById(R.id.playbill_img_qrcode);
        playbill_btn_apply = findViewById(R.id.playbill_btn_apply);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_top_back) {
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else if (v == playbll_tv_rule) {
            // The rules dialog is built on first tap and reused.
            if (ruleDialog == null) {
                ruleDialog = new RuleDialog(mContext);
            }
            ruleDialog.show();
        } else if (v == playbill_btn_apply) {//生产图片
            // Rendering runs in doInBackground off the UI thread; onPostExecute runs on the UI
            // thread. params[0] is playbill_ln_content_view (background) and params[1] is
            // playbill_ln_content (content), set by the execute call below.
            new AsyncTask<View, Void, String>() {
                @Override
                protected String doInBackground(View... params) {
                    // Measured sizes are used, so the view must already be laid out, which holds
                    // by the time the user can tap the button.
                    int width = params[0].getMeasuredWidth();
                    int height = params[0].getMeasuredHeight();
                    float scale = 1.0f;
                    // Caps the output width at 720 px: a 1080 x 1920 view gives scale 0.667 and
                    // becomes 720 x 1280; a 600 px wide view keeps scale 1.
                    if (width > 720) {
                        scale = 720f / width;
                    }
                    width = (int) (width * scale);
                    height = (int) (height * scale);
                    // The background is drawn 24 px wider and 48 px taller than the scaled
                    // content, e.g. 744 x 1328 for 720 x 1280.
                    Bitmap background = BaseUtil.getBitmap(params[0], width + 24, height + 48);
                    Bitmap jpegBackground = BaseUtil.compressBitmap(background, 0);
                    //内容区域
                    Bitmap contentBitmap = BaseUtil.getBitmap(params[1], width, height);
                    // The content bitmap is combined onto the background and the result saved; the
                    // returned string is the saved file path, and an empty one stops
                    // onPostExecute.
                    Bitmap newBitmap = BaseUtil.combineBitmap(jpegBackground, contentBitmap);
                    return BaseUtil.getBitmapAndSaveZip(PlaybillActivity.this, newBitmap);
                }

                @Override
                protected void onPostExecute(String result) {
                    // Without a saved file there is nothing to share, so no dialog opens.
                    if (BaseUtil.isnull(result)) {
                        return;
                    }
                    courseInfoNew.getId();
                    String title = courseInfoNew.getName();
                    BaseUtil.delHTMLTag(courseInfoNew.getCourseDescription());

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", "image");
                        jsonObject.put("title", title);
                        JSONArray pictures = new JSONArray();
                        pictures.put(0, "file://" + result);
                        jsonObject.put("pictures", pictures);
                        JSONObject extra = new JSONObject();
                        extra.put("scene", "");
                        jsonObject.put("extra", extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (courseInfoNew == null) {
                        return;
                    }
                    // The dialog is reused, but its listener is set again on every save so the
                    // callbacks capture the newest payload.
                    if (dialogShare == null) {
                        dialogShare = new DialogShare(PlaybillActivity.this);
                    }
                    dialogShare.showPlaybill(4);
                    dialogShare.setOnOrperaSelect(new DialogShare.OnOrperaSelect() {
                        @Override
                        public void onPlaybillClick() {

                        }

                        @Override
                        public void onWeixinFavarteClick() {
                            // JSONObject.quote turns the payload into one JavaScript string
                            // literal, so share.commonShare gets the channel key ('pengyouquan',
                            // 'weixin' or 'qq') and the JSON text as its two arguments.
                            x5webview.instancecur.evalJS("share.commonShare('pengyouquan'," + JSONObject.quote(String.valueOf(jsonObject))
                                    + ")");
                            commitShareLog();
                        }

                        @Override
                        public void onWeixinClick() {
                            x5webview.instancecur.evalJS("share.commonShare('weixin'," + JSONObject.quote(String.valueOf(jsonObject)) + ")");
                            commitShareLog();
                        }

                        @Override
                        public void onQQClick() {
                            x5webview.instancecur.evalJS("share.commonShare('qq'," + JSONObject.quote(String.valueOf(jsonObject)) + ")");
                            commitShareLog();
                        }

                    });
                    dialogShare.show();
                    super.onPostExecute(result);
                }
            }.execute(playbill_ln_content_view, playbill_ln_content);

        }
    }


    /**
     * 提交课程分享日志
     */
    private void commitShareLog() {
        // Sends nothing unless both a logged-in user id and a course id exist; the reply falls to
        // the default branch of callBackForServerSuccess.
        if (BaseUtil.isnull(APPAplication.getInstance().getUserid())) {
            return;
        }
        if (BaseUtil.isnull(courseInfoNew.getId())) {
            return;
        }
        BaseHttpInformation baseHttpInformation = BaseHttpInformation.COURSE_SHARE_LOG;
        HashMap<String, String> params = new HashMap<String, String>();
        // Appending "" turns the value into a String for the parameter map.
        params.put("userId", APPAplication.getInstance().getUserid() + "");
        params.put("courseId", courseInfoNew.getId() + "");
        params.put("isChargeCourse", courseType);
        NetManager.getInstanse().requestDataObject(baseHttpInformation, params, this);
    }


    /**
     * Sends the same COURSE_SHARE_LOG request as commitShareLog; it is a different method from
     * commitPlaybillLog, which differs only in the case of one letter.
     */
    private void commitPlayBillLog() {
        if (BaseUtil.isnull(APPAplication.getInstance().getUserid())) {
            return;
        }
        if (BaseUtil.isnull(courseInfoNew.getId())) {
            return;
        }
        BaseHttpInformation baseHttpInformation = BaseHttpInformation.COURSE_SHARE_LOG;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", APPAplication.getInstance().getUserid() + "");
        params.put("courseId", courseInfoNew.getId() + "");
        params.put("isChargeCourse", courseType);
        NetManager.getInstanse().requestDataObject(baseHttpInformation, params, this);
    }

    /**
     * 提交课程海报日志
     */
    private void commitPlaybillLog() {
        // Called from onCreate; skips logging when there is no course id or no login ticket.
        if (BaseUtil.isnull(courseInfoNew.getId())) {
            return;
        }
        if (BaseUtil.isnull(APPAplication.getInstance().getTicket())) {
            return;
        }
        BaseHttpInformation baseHttpInformation = BaseHttpInformation.COMMON_ADD_LOG;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("logModel", "LOG_GENERATE_POSTER");
        params.put("logType", "LOG_TYPE_ADD");
        params.put("keyWords", "");
        params.put("ticket", APPAplication.getInstance().getTicket());
        // These locals shadow the fields, so the field content (the QR base link) is left
        // untouched.
        String content = "";
        String name = "";
        // Falls back to the id when the name is empty: a course with id 12 and no name is logged
        // as "用户点击了将课程：12生成海报".
        if (BaseUtil.isnull(courseInfoNew.getName())) {
            name = courseInfoNew.getId();
        } else {
            name = courseInfoNew.getName();
        }
        content = "用户点击了将课程：" + name + "生成海报";
        params.put("logContent", content);
        params.put("courseId", courseInfoNew.getId());
        NetManager.getInstanse().requestDataObject(baseHttpInformation, params, this);
    }

    public String getDiskCachePath(Context context) {
        // Uses the external cache dir when external storage is mounted or cannot be removed,
        // otherwise the internal cache dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return context.getExternalCacheDir().getPath();
        } else {
            return context.getCacheDir().getPath();
        }
    }


    /**
     * 获取课程详情
     */
    private void getCourseDetailInfor() {
        // The reply arrives in callBackForServerSuccess under COURSE_DETAILS, which rebuilds
        // courseInfoNew and redraws the poster.
        BaseHttpInformation baseHttpInformation = BaseHttpInformation.COURSE_DETAILS;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("courseId", id);
        params.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(baseHttpInformation, params, this);
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData baseNobackData) {
        // The base class handles the reply first, then this switch acts on course details only.
        super.callBackForServerSuccess(baseNobackData);
        switch (baseNobackData.getBaseHttpInformation()) {
            case COURSE_DETAILS://课程详情
                cancelProgressDialog();
                JSONObject coursedetailsData = baseNobackData.getJsonObject();
                // On an empty reply the user sees "加载异常" and the poster keeps the Intent data.
                if (coursedetailsData == null) {
                    toastRunOnUiThread("加载异常");
                    return;
                }
                initCourseData(coursedetailsData, true);
                break;
            default:
                break;

        }
    }

    private void initCourseData(JSONObject object, boolean isfirst) {
        // Needs a "data" object in the reply; otherwise courseInfoNew is left as it was.
        if (object == null
                || object.optJSONObject("data") == null) {
            return;
        }
        courseInfoNew = new CourseInfoNew(object.optJSONObject("data"));
        if(courseInfoNew==null){
            return;
        }
        // initView
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setdata();
            }
        });
    }

    private void setdata() {
        // The course name is shown after an opening 《 mark.
        playbll_tv_coursename.setText("《" + courseInfoNew.getName());
        // The day count comes from the application object and is turned into text by appending "".
        playbill_tv_day.setText(APPAplication.getInstance().getBookdataDays() + "");
        BaseUtil.loadImgNoCache(R.drawable.defalt_img, R.drawable.defalt_img, courseInfoNew.getCover(), mContext, playbll_img_course);
        // With content "base?a=1" and userId "42" the encoded text is "base?a=1&iter=42".
        String newurl = content + "&iter=" + userId;
        // zxing first draws a 200 dp code into the QR view; the 90 dp code below replaces it when
        // it is created, and the 200 dp code stays only if createQRCode returns null or throws.
        zxing(newurl);
        try {
            Bitmap bm = QrCodeCreator.createQRCode(newurl, (int) BaseUtil.dip2px(90), (int) BaseUtil.dip2px(90), null);
            if (bm != null) {
                playbill_img_qrcode.setImageBitmap(bm);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult result) {
        super.callBackForGetDataFailed(baseNobackData, result);
        // No request has its own handling here; the base class does all the work.
        switch (baseNobackData.getBaseHttpInformation()) {
            default:
                break;

        }
    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult result) {
        super.callBackForServerFailed(baseNobackData, result);
            // Server failures are routed into the data-failure handler so both kinds of failure
            // are handled in one place.
            callBackForGetDataFailed(baseNobackData, result);
    }

    private void zxing(String url) {
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再 进行缩放,这样会模糊导致识别失败
        int widths = (int) BaseUtil.dip2px(200);
        int heights = (int) BaseUtil.dip2px(200);
        BitMatrix matrix = null;
        QRCodeWriter writer = new QRCodeWriter();
		Map<EncodeHintType, String> hints = new HashMap<EncodeHintType, String>();
		// The UTF-8 hint makes non-ASCII characters in the URL encode as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		try {
            matrix = writer.encode(url, BarcodeFormat.QR_CODE, widths,
                    heights, hints);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }

        // widths equals heights, so i * widths + j stays below widths * heights.
        int[] pixels = new int[widths * heights];
        for (int i = 0; i < widths; i++) {
            for (int j = 0; j < heights; j++) {
                if (matrix.get(i, j)) {
                    // Set modules become opaque black and all others opaque white.
                    pixels[i * widths + j] = 0xff000000;
                } else {
                    pixels[i * widths + j] = 0xffffffff;
                }
            }
        }

		// RGB_565 stores no alpha, which is enough for an opaque black-and-white image.
		Bitmap bitmap = Bitmap.createBitmap(pixels, widths, heights, Bitmap.Config.RGB_565);
		playbill_img_qrcode.setImageBitmap(bitmap);
    }
}
