/*
 * Shows the detail of one exercise. onCreate binds the views, reads the intent extras, wires the
 * listeners and then requests GET_EXERCE_DETAILS with the exercise id and the app ticket. On
 * success, callBackForServerSuccess passes the JSON to initData. initData builds a Subject from
 * it, and setExerciseDetailInfor then fills the question number, title, type badge and one
 * inflated row per option on the UI thread. Image URLs are stored as view tags, so onClick can
 * open a full-size ShowLargeImageView for the question image or any option image. The preference
 * "exercise_hit" decides whether the hint strip is shown, and it is switched off once the strip is
 * tapped.
 */
package io.dcloud.H57C6F73B.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.Answer;
import io.dcloud.H57C6F73B.been.Subject;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.popWindow.ShowLargeImageView;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.HashMap;

import org.json.JSONObject;

public class ExerciseDetailInforActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout tv_top_header;
    private ImageView tv_top_back;
    private TextView tv_top_title;
    private String id;
    private String courseid;
    private TextView exercise_detail_tv_hit, exercise_detail_tv_type, exercise_detail_tv_name, exercise_detail_tv_img_postion;
    private LinearLayout exercise_detail_ln_hit, exercise_detail_ln_selector, exercise_detail_ln_img_title;
    private ImageView exercise_detail_image_title;
    private Subject subject;
    /**
     * getExtra overwrites this with getStringExtra, which yields null when the extra is absent, so
     * every reader checks it with BaseUtil.isnull first.
     */
    private String title = "";
    /**
     * Question number shown before the title. getExtra falls back to "1" when BaseUtil.isnull
     * reports the extra missing.
     */
    private String postion = "1";
    /**
     * Holds only the latest viewer; each image tap builds a new one.
     */
    private ShowLargeImageView showLargeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercisedetail);
        setColor(this, getResources().getColor(R.color.them_blue));
        // Views are bound before setListener, which writes into them. The request is sent last, so
        // its callback always finds the views ready.
        bindViews();
        getExtra();
        setListener();
        getExerciseDetailInfor();
    }


    public void getExtra() {
        id = getIntent().getStringExtra("id");
        courseid = getIntent().getStringExtra("courseid");
        title = getIntent().getStringExtra("title");
        postion = getIntent().getStringExtra("postion");
        // The fallback is needed because the number is concatenated straight into the displayed
        // title.
        if (BaseUtil.isnull(postion)) {
            postion = "1";
        }
    }

    private void bindViews() {
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);

        exercise_detail_ln_hit = findViewById(R.id.exercise_detail_ln_hit);
        exercise_detail_tv_hit = findViewById(R.id.exercise_detail_tv_hit);
        exercise_detail_tv_type = findViewById(R.id.exercise_detail_tv_type);
        exercise_detail_tv_name = findViewById(R.id.exercise_detail_tv_name);
        exercise_detail_ln_selector = findViewById(R.id.exercise_detail_ln_selector);
        exercise_detail_tv_img_postion = findViewById(R.id.exercise_detail_tv_img_postion);
        exercise_detail_ln_img_title = findViewById(R.id.exercise_detail_ln_img_title);
        exercise_detail_image_title = findViewById(R.id.exercise_detail_image_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The progress dialog is dismissed before finishing. The top back button also routes
            // here, passing a null event.
            cancelProgressDialog();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The shared disk cache singleton is closed when this screen is destroyed.
        DiscCacheManger.getInstanse().closeCache();
        cancelProgressDialog();
        super.onDestroy();
    }

    private void setListener() {
        if (!BaseUtil.isnull(title)) {
            tv_top_title.setText(title);
        }

        // Defaults to true, so the hint shows until the user dismisses it once; the stored false
        // then persists across launches.
        boolean ishit = PrefUtils.getBoolean("exercise_hit", true, mContext);
        if (ishit) {
            exercise_detail_ln_hit.setVisibility(View.VISIBLE);
        } else {
            exercise_detail_ln_hit.setVisibility(View.GONE);
        }
        exercise_detail_tv_hit.setOnClickListener(this);
        tv_top_back.setOnClickListener(this);
        exercise_detail_image_title.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == exercise_detail_tv_hit) {
            PrefUtils.putBoolean("exercise_hit", false, mContext);
            exercise_detail_ln_hit.setVisibility(View.GONE);
        } else if (view == tv_top_back) {
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }else if (view == exercise_detail_image_title){
            // The tag is keyed by the view's own id and set in setExerciseDetailInfor. It holds
            // the question image URL, which may be empty, so no viewer opens then.
            String imgurl = (String) exercise_detail_image_title.getTag(R.id.exercise_detail_image_title);
            if(BaseUtil.isnull(imgurl)){
               return;
            }
            showLargeImageView = new ShowLargeImageView(this,findViewById(R.id.exercise_detail_ln_root));
            showLargeImageView.setImageURL(imgurl);
            showLargeImageView.show();
        }else if(view.getId() == R.id.exercise_detail_img_option){
            String imgurl = (String) view.getTag(R.id.exercise_detail_img_option);
            if(BaseUtil.isnull(imgurl)){
                return;
            }
            showLargeImageView = new ShowLargeImageView(this,findViewById(R.id.exercise_detail_ln_root));
            showLargeImageView.setImageURL(imgurl);
            showLargeImageView.show();
        }
    }

    /**
     * 服务器成功返回数据
     *
     * @param data
     */
    @Override
    public void callBackForServerSuccess(BaseNobackData data) {
        super.callBackForServerSuccess(data);
        // Only GET_EXERCE_DETAILS is handled; other request types fall through with nothing done
        // beyond the base class.
        switch (data.getBaseHttpInformation()) {
            case GET_EXERCE_DETAILS:
                // The dialog is dismissed before the body is checked, so it closes even when a
                // "加载异常" toast is shown.
                cancelProgressDialog();
                JSONObject jsonObject = data.getJsonObject();
                if (jsonObject == null) {
                    ToastNoRepeatUtil.showToast(mContext, "加载异常");
                    return;
                } else {
                    initData(jsonObject, true);
                }
                break;
        }
    }

    /**
     * 接口返回数据失败(返回错误返回码，数据解析失败)
     *
     * @param data
     * @param result
     */
    @Override
    public void callBackForGetDataFailed(BaseNobackData data, BaseResult result) {
        super.callBackForGetDataFailed(data, result);
        switch (data.getBaseHttpInformation()) {
            // A failed exercise request adds nothing beyond the base class handling.
            case GET_EXERCE_DETAILS:
                break;
        }
    }

    /**
     * 网络连接异常
     *
     * @param data
     * @param result
     */
    @Override
    public void callBackForServerFailed(BaseNobackData data, BaseResult result) {
        super.callBackForServerFailed(data, result);
        // A network failure reuses the data-failure path, so both kinds of failure behave the
        // same.
        callBackForGetDataFailed(data, result);
    }

    private void setExerciseDetailInfor() {
        // The tag is set even when the URL is empty; the isnull check in onClick then ignores
        // taps.
        exercise_detail_image_title.setTag(R.id.exercise_detail_image_title,subject.getTitleImage());
        if (!BaseUtil.isnull(subject.getTitleImage())) {
            exercise_detail_ln_img_title.setVisibility(View.VISIBLE);
            BaseUtil.loadImgNoCache(R.drawable.defalt_img_square,R.drawable.defalt_img_square,subject.getTitleImage(),this,exercise_detail_image_title);
        } else {
            exercise_detail_ln_img_title.setVisibility(View.GONE);
        }
        // With a title, the number is prepended with no separator, so postion "3" and title
        // "Which..." give "3Which...". The separate number view goes INVISIBLE and keeps its
        // space. Without a title, only the number view is shown and the name view is GONE.
        if (!BaseUtil.isnull(subject.getTitle())) {
            exercise_detail_tv_img_postion.setVisibility(View.INVISIBLE);
            exercise_detail_tv_name.setText(postion + subject.getTitle());
        } else {
            exercise_detail_tv_img_postion.setText(postion);
            exercise_detail_tv_img_postion.setVisibility(View.VISIBLE);
            exercise_detail_tv_name.setVisibility(View.GONE);
        }

        // Old option rows are cleared so a repeated load does not append duplicates.
        exercise_detail_ln_selector.removeAllViews();
        // The type string picks the label and badge background. An unrecognised type leaves the
        // badge as the layout defines it.
        if ("SINGLE".equals(subject.getExercisesType())) {
            exercise_detail_tv_type.setText("单选");
            exercise_detail_tv_type.setBackgroundResource(R.drawable.bg_button_single_noleftcorner);
        } else if ("MULTIPLE".equals(subject.getExercisesType())) {
            exercise_detail_tv_type.setText("多选");
            exercise_detail_tv_type.setBackgroundResource(R.drawable.bg_button_more_noleftconer);
        } else if ("TRUEORFALSE".equals(subject.getExercisesType())) {
            exercise_detail_tv_type.setText("判断");
            exercise_detail_tv_type.setBackgroundResource(R.drawable.bg_button_tf_noleftcorner);

        }

        // One row is inflated per option. A null parent means the row root's own layout_
        // attributes are dropped, and addView applies default layout params.
        for (Answer answer : subject.getOptions()) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_subject_selector, null);
            RelativeLayout exercise_detail_ln_option = view.findViewById(R.id.exercise_detail_ln_option);
            TextView exercise_detail_tv_option_postion = view.findViewById(R.id.exercise_detail_tv_option_postion);
            ImageView exercise_detail_img_option = view.findViewById(R.id.exercise_detail_img_option);
            TextView exercise_detail_tv_selector = view.findViewById(R.id.exercise_detail_tv_selector);

            if (!BaseUtil.isnull(answer.getOptionImage())) {
                exercise_detail_ln_option.setVisibility(View.VISIBLE);
                BaseUtil.loadImgNoCache(R.drawable.defalt_img_square,R.drawable.defalt_img_square,answer.getOptionImage(),this,exercise_detail_img_option);
            } else {
                exercise_detail_ln_option.setVisibility(View.GONE);
            }

            // For position "A" the label reads "A. ". When content exists, the label turns
            // INVISIBLE and the text shows "A. content"; otherwise the label stays visible and the
            // text view is GONE.
            exercise_detail_tv_option_postion.setText(answer.getPosition() + ". ");
            if (!BaseUtil.isnull(answer.getContent())) {
                exercise_detail_tv_option_postion.setVisibility(View.INVISIBLE);
                exercise_detail_tv_selector.setText(answer.getPosition() + ". " + answer.getContent());
            } else {
                exercise_detail_tv_option_postion.setVisibility(View.VISIBLE);
                exercise_detail_tv_selector.setVisibility(View.GONE);
            }
            // The listener and tag are set even for options without an image; onClick returns
            // early on an empty tag.
            exercise_detail_img_option.setOnClickListener(this);
            exercise_detail_img_option.setTag(R.id.exercise_detail_img_option,answer.getOptionImage());

            exercise_detail_ln_selector.addView(view);
        }
    }

    private void getExerciseDetailInfor() {
        HashMap<String, String> hashMapParams = new HashMap<String, String>();
        hashMapParams.put("exerciseId", id);
        // The session ticket comes from the application singleton and is sent alongside the
        // exercise id.
        hashMapParams.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GET_EXERCE_DETAILS, hashMapParams, this);
    }

    private void initData(JSONObject jsonObject, boolean ishavestore) {
        // Subject is built from the "data" sub-object plus the image base path. optJSONObject
        // yields null when "data" is absent.
        subject = new Subject(jsonObject.optJSONObject("data"), BaseHttpInformation.GETIMGURL.getUrlPath());

        if (subject == null) return;

        // runOnUiThread runs the update at once on the main thread, or posts it there from any
        // other thread.
        if (mContext != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setExerciseDetailInfor();
                }
            });
        }

    }
}
