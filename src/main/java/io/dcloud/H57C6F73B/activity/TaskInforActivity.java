/*
 * Shows a knowledge point's name, taken from intent extras, and opens the viewer that fits the
 * attached task's resource type when the name is tapped. Documents and links open WebviewActivity
 * for a result, audio opens AudioActivity, and video first asks the server for a playable address
 * and then opens FullScreenActivity. Server replies come back through callBackForServerSuccess,
 * which branches on which BaseHttpInformation request finished. The task field read from the
 * intent is shared by openWeikiActivity and intentFullScreenActivity.
 */
package io.dcloud.H57C6F73B.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;
import io.dcloud.H57C6F73B.x5video.FullScreenActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskInforActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout tv_top_header;
    private ImageView tv_top_back;
    private TextView tv_top_title;
    private TextView task_knowldgeinfor_tv_course;
    private TextView task_knowldgeinfor_tv_knowldge;
    private String knowledgeid;
    private String knowledgeName;
    private JSONObject knowledge;
    private Task task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before setListener writes to them, and getExtra
        // must run first so knowledgeName is set before it is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_knowldgeinfor);
        setColor(TaskInforActivity.this, getResources().getColor(R.color.them_blue));
        bindViews();
        getExtra();
        setListener();
    }

    private void bindViews() {
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);
        task_knowldgeinfor_tv_course = findViewById(R.id.task_knowldgeinfor_tv_course);
        task_knowldgeinfor_tv_knowldge = findViewById(R.id.task_knowldgeinfor_tv_knowldge);
    }

    public void getExtra() {
        // Missing extras leave these fields null; a null task is caught when the name is tapped.
        knowledgeid = getIntent().getStringExtra("knowledgeid");
        knowledgeName = getIntent().getStringExtra("knowledgeName");
        task = (Task) getIntent().getSerializableExtra("task");
    }

    private void setListener() {
        tv_top_title.setText("知识点详情");
        task_knowldgeinfor_tv_knowldge.setText(knowledgeName);
        task_knowldgeinfor_tv_knowldge.setOnClickListener(this);
        tv_top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_top_back) {
            // The header back arrow goes through onKeyDown, so a tap and the hardware back key
            // close the screen the same way.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else if (v == task_knowldgeinfor_tv_knowldge) {
            openWeikiActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelProgressDialog();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataFailed(baseNobackData, baseResult);
    }

    @Override
    public void callBackForServerFailed(BaseNobackData model, final BaseResult baseResult) {
        super.callBackForServerFailed(model, baseResult);
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData model) {
        super.callBackForServerSuccess(model);
        // GETFILELIST delivers JSON whose data object goes to iniData. GET_VIDEO_PATH delivers
        // JSON whose data.m3u8url is the stream. GET_COURSE_FILE_ADDRESS delivers the address
        // itself as the raw body.
        switch (model.getBaseHttpInformation()) {
            case GETFILELIST:
                cancelProgressDialog();
                JSONObject responseResult = model.getJsonObject();
                iniData(responseResult.optJSONObject("data"));
                break;

            //获取视频地址
            case GET_VIDEO_PATH: {
                cancelProgressDialog();

                JSONObject pathResult = model.getJsonObject();
                // With no data object the method returns without a message; the dialog is already
                // dismissed.
                if (pathResult.optJSONObject("data") == null) {
                    return;
                }
                String url = pathResult.optJSONObject("data").optString("m3u8url");

                if (BaseUtil.isnull(url)) {
                    ToastNoRepeatUtil.showToast(mContext, "数据异常");
                    return;
                }
                intentFullScreenActivity(url);
                break;
            }
            case GET_COURSE_FILE_ADDRESS: {
                // This body is used as a URL directly and is not parsed as JSON.
                String url = model.getResponse();
                cancelProgressDialog();

                if (BaseUtil.isnull(url)) {
                    return;
                }
                if (BaseUtil.isnull(url)) {
                    ToastNoRepeatUtil.showToast(mContext, "数据异常");
                    return;
                }
                intentFullScreenActivity(url);
                break;
            }
        }
    }

    /**
     * A null task shows an error toast. An empty weiketype shows a toast and marks the plan as
     * submitted, which later makes intentFullScreenActivity pass isTask false. VIDEO and AUDIO
     * have their own branches, and every other type goes to WebviewActivity.
     */
    private void openWeikiActivity() {
        if (this.task == null) {
            ToastNoRepeatUtil.showToast(mContext, "数据异常");
            return;

        }
        if (BaseUtil.isnull(task.getWeiketype())) {
            ToastNoRepeatUtil.showToast(mContext, "暂不支持该文件在线预览");
            task.setPlanissubmit(true);
            return;
        }
        if (!"VIDEO".equals(task.getWeiketype()) && !"AUDIO".equals(task.getWeiketype())) {
            Intent intent = new Intent(mContext, WebviewActivity.class);
            // For URL resources the course id is sent as knowledgeId with showUrlFlag 1, so
            // WebviewActivity asks the server for the link instead of loading a weikeurl extra.
            // Other document types need a non-empty weikeid first.
            if ("URL".equals(task.getWeiketype())) {
                intent.putExtra("knowledgeId", task.getCourseid());
                intent.putExtra("showUrlFlag", 1);
            } else {
                if (BaseUtil.isnull(task.getWeikeid())) {
                    ToastNoRepeatUtil.showToast(mContext, "资源文件出错");
                    return;
                }
            }


            intent.putExtra("taskPostion", task.getPostion());
            intent.putExtra("isTask", true);
            intent.putExtra("weikeid", task.getWeikeId());
            intent.putExtra("weikeType", task.getWeiketype());
            // Request code 1: in task mode WebviewActivity returns taskPostion and isComplete when
            // the user presses back.
            startActivityForResult(intent, 1);
        } else if ("AUDIO".equals(task.getWeiketype())) {
            Intent intent = new Intent(mContext, AudioActivity.class);
            intent.putExtra("pageType", "2");
            intent.putExtra("task", this.task);
            startActivity(intent);
        } else if ("VIDEO".equals(task.getWeiketype())) {
            // Resources with belongToSystem "1" get an m3u8 address via GET_VIDEO_PATH; all others
            // get a file address via GET_COURSE_FILE_ADDRESS.
            if ("1".equals(task.getBelongToSystem())) {
                getMuUrl(task.getWeikeId());
            } else {
                getMp4(task.getWeikeId());
            }
        }
    }

    private void getMuUrl(String weikeId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ticket", APPAplication.getInstance().getTicket());
        map.put("weikeId", weikeId);
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GET_VIDEO_PATH, map, this);
    }

    /*
    *获取非m3u8视频
    * */
    private void getMp4(String weikeId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ticket", APPAplication.getInstance().getTicket());
        // Unlike getMuUrl, the id goes to requestDataObject as its own argument and is not put in
        // the parameter map.
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GET_COURSE_FILE_ADDRESS, weikeId, map, this);
    }


    public void getKnowldgeInfor() {
        // The dialog shown here is dismissed in the GETFILELIST branch of
        // callBackForServerSuccess.
        showProgressDialog("加载中");

        HashMap<String, String> map = new HashMap<>();
        map.put("knowledgeid", knowledgeid);
        map.put("ticket", APPAplication.getInstance().getTicket());

        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GETFILELIST, map, this);
    }

    private void video_record(Task task) {
        HashMap<String, String> map = new HashMap<>();
        map.put("knowlegeId", task.getCourseid());
        map.put("userId", APPAplication.getInstance().getUserid());
        map.put("courseId", task.getRealCourseid());
        map.put("ticket", APPAplication.getInstance().getTicket());
        map.put("src", "task");
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.VIDIEO_RECORD, map, this, task);
    }

    private void intentFullScreenActivity(String url) {
        Intent intent = new Intent(this, FullScreenActivity.class);
        intent.putExtra("url", url);
        // The player runs in task mode only while the task is unfinished and not submitted.
        // Example: status "doing" with planissubmit false gives true; status "over" gives false.
        // The task field is non-null here because openWeikiActivity checked it before sending the
        // request.
        boolean isTask = (!"over".equals(task.getTaskStatus()) && !task.isPlanissubmit());
        intent.putExtra("isTask", isTask);
        intent.putExtra("title", knowledgeName);
        startActivity(intent);
    }


    private void iniData(JSONObject knowledge) {

        // A null payload keeps any earlier knowledge value. The object is stored before the
        // mContext check, so it is kept even when the UI step is skipped.
        if (knowledge == null) {
            return;
        }
        this.knowledge = knowledge;
        if (mContext == null) {
            return;
        }
        TaskInforActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


}
