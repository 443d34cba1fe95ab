/*
 * Shows a course's cover, name, counts and an HTML description rendered in a WebView. show(cin)
 * opens the dialog and then calls setCourseInfo, which fills the views and loads the description
 * wrapped by getHtmlData. The wrapper adds a script that reports image taps through the "jsObj"
 * bridge built by getHtmlObject, and the bridge opens a ShowLargeImageView for the tapped image.
 * The WebView stays invisible until its page finishes loading.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.CourseInfoNew;
import io.dcloud.H57C6F73B.popWindow.ShowLargeImageView;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.view.GLDWebView;
import io.dcloud.H57C6F73B.view.RoundedImageEqualsView;

public class DialogCourseInfor extends BottomDialog implements View.OnClickListener {

    private RoundedImageEqualsView dialog_course_infor_img;
    private TextView dialog_course_infor_tv_name;
    private ScrollView dialog_course_infor_scrollview;
    private LinearLayout dialog_course_infor_ln_cout;
    private TextView dialog_course_infor_tv_knowldgecout;
    private TextView dialog_course_infor_tv_excisecout;
    private TextView dialog_course_infor_tv_studycout;
    private TextView dialog_course_infor_tv_cancel;
    private GLDWebView dialog_course_infor_webveiew;
    private ShowLargeImageView showLargeImageView;

    /**
     * super(context) has already run getView, so the WebView field is set by the time setCach is
     * called. mActivity is assigned only now and was still null inside getView, which is why
     * getView inflates with context.
     */
    public DialogCourseInfor(Activity context) {
        super(context);
        mActivity = context;
        dialog_course_infor_webveiew.setCach(mActivity);
    }

    private Activity mActivity;

    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_course_infor, null);
        dialog_course_infor_img = view.findViewById(R.id.dialog_course_infor_img);
        dialog_course_infor_tv_name = view.findViewById(R.id.dialog_course_infor_tv_name);
        dialog_course_infor_scrollview = view.findViewById(R.id.dialog_course_infor_scrollview);
        dialog_course_infor_ln_cout = view.findViewById(R.id.dialog_course_infor_ln_cout);
        dialog_course_infor_tv_knowldgecout = view.findViewById(R.id.dialog_course_infor_tv_knowldgecout);
        dialog_course_infor_tv_excisecout = view.findViewById(R.id.dialog_course_infor_tv_excisecout);
        dialog_course_infor_tv_studycout = view.findViewById(R.id.dialog_course_infor_tv_studycout);
        dialog_course_infor_tv_cancel = view.findViewById(R.id.dialog_course_infor_tv_cancel);
        dialog_course_infor_webveiew = view.findViewById(R.id.dialog_course_infor_webveiew);
        // Stays hidden until onPageFinished, set in setCourseInfo, makes it visible, so no
        // half-rendered page shows.
        dialog_course_infor_webveiew.setVisibility(View.INVISIBLE);

        dialog_course_infor_tv_cancel.setOnClickListener(this);

        dialog_course_infor_img.setCornerRadius(100.0F);

        // The bridge name must match window.jsObj in the script that getHtmlData appends.
        dialog_course_infor_webveiew.addJavascriptInterface(getHtmlObject(), "jsObj");
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == dialog_course_infor_tv_cancel) {
            this.dismiss();
        }
    }

    private CourseInfoNew courseInfoNew;
    public void setCourseInfo(CourseInfoNew courseInfoNew) {
        // Only the first course passed is ever shown: once courseInfoNew is set, later calls
        // return at once, even with a different course.
        if(this.courseInfoNew!=null)return;
        this.courseInfoNew = courseInfoNew;
        BaseUtil.loadImgNoCache(R.drawable.defalt_img, R.drawable.defalt_img, courseInfoNew.getCover(),
                mActivity, dialog_course_infor_img);
        dialog_course_infor_tv_name.setText(courseInfoNew.getName());
        // Each count is joined with a fixed suffix, e.g. a count of 12 shows as "12个知识点".
        dialog_course_infor_tv_knowldgecout.setText(courseInfoNew.getCount() + "个知识点");
        dialog_course_infor_tv_excisecout.setText(courseInfoNew.getExeciseNum() + "个习题");
        dialog_course_infor_tv_studycout.setText(courseInfoNew.getOnlineStudyUserNum() + "人在学习");

        dialog_course_infor_webveiew.loadDataWithBaseURL(null, getHtmlData(courseInfoNew.getCourseDescription())
                , "text/html", "utf-8",null);

        dialog_course_infor_webveiew.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialog_course_infor_webveiew.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    private Object getHtmlObject() {
        return new Object() {

            @JavascriptInterface
            public void showBigImage(final String str) {
                // JavascriptInterface methods are called off the UI thread, so the preview is
                // built and shown through runOnUiThread.
                if (null != mActivity) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tap creates a new ShowLargeImageView, anchored to the dialog's
                            // root layout and given the image src that the script reported.
                            showLargeImageView = new ShowLargeImageView(mActivity, findViewById(R.id.dialog_course_infor_ln_root));
                            showLargeImageView.setImageURL(str);
                            showLargeImageView.show();
                        }
                    });
                }
            }


        };
    }

    /**
     * Builds a full page around the description. The viewport meta fixes the width to the device
     * and disables zoom, and the style shrinks wide images to 100% width. The script sits at the
     * end of the body, so every img element already exists when it attaches the click handlers.
     */
    private String getHtmlData(String bodyHTML) {
        String head="<html><head>"
                +"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                +" <style>img{max-width: 100%; width:auto; height:auto;}</style>"
                +"</head><body>";
        String foot="<script>for(var i=0;i<document.getElementsByTagName('img').length;i++){document.getElementsByTagName('img')[i].addEventListener('click',function(event){window.jsObj.showBigImage(event.target.src)})}</script></body></html>";
        return head + bodyHTML+ foot;
    }

    /**
     * Calling this again on the same dialog shows it again but keeps the first course, because of
     * the guard in setCourseInfo.
     */
    public void show(CourseInfoNew cin) {
        super.show();
        setCourseInfo(cin);
    }
}
