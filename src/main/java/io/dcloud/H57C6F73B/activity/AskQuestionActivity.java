/*
 * Shows a screen where a student asks a question about one knowledge point and sees the popular
 * questions already asked about it. The ids arrive as Intent extras and are sent with every
 * request. Three server calls share one callback, callBackForServerSuccess, which branches on the
 * request type: load the list, save a question, or toggle a like. Saving reloads the list and
 * posts an event. A like updates the list item in place. Every view change in those callbacks goes
 * through runOnUiThread.
 */
package io.dcloud.H57C6F73B.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.adapter.HotQuestionListAdapter;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.been.HotQuestion;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout tv_top_header;
    private ImageView tv_top_back;
    private TextView tv_top_title;
    private TextView ask_question_tv_hit;
    private View ask_question_view;
    private TextView ask_question_tv_questins_hit;
    private EditText ask_question_edt_content;
    private Button ask_question_tv_commit;
    private ListView ask_question_listview;
    /**
     * The adapter is bound to this one list instance. It is cleared and refilled but never
     * reassigned, so notifyDataSetChanged shows the new contents.
     */
    private ArrayList<HotQuestion> hotQuestions = new ArrayList<>();
    /**
     * Stays null until the first list load that reaches setHotQuestionList. The like callback
     * checks for null before using it.
     */
    private HotQuestionListAdapter hotQuestionListAdapter;
    private String knowledgeid;//知识点id
    private String schoolid;//学校id
    private String classid;
    private String stuid;//学生id
    private String planlistId;//制订计划
    private String knowledgeName;//知识点名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        setColor(this, getResources().getColor(R.color.them_blue));
        bindViews();
        // Must run before setListener, which puts knowledgeName in the title, and before any
        // request, since the requests read these ids.
        getExtra();
        setListener();
        // Only the GETSTUDENTASKLIST success branch closes this dialog. The failure callbacks here
        // do nothing beyond calling super.
        showProgressDialog("加载中");
        getHotQuestionList();
    }

    private void bindViews() {
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);
        ask_question_tv_hit = findViewById(R.id.ask_question_tv_hit);
        ask_question_view = findViewById(R.id.ask_question_view);
        ask_question_tv_questins_hit = findViewById(R.id.ask_question_tv_questins_hit);
        ask_question_edt_content = findViewById(R.id.ask_question_edt_content);
        ask_question_tv_commit = findViewById(R.id.ask_question_tv_commit);
        ask_question_listview = findViewById(R.id.ask_question_listview);
    }

    public void getExtra() {
        // A missing extra leaves its field null, and that null is then put into the request maps
        // as it is.
        knowledgeid = getIntent().getStringExtra("knowledgeid");
        schoolid = getIntent().getStringExtra("schoolid");
        classid = getIntent().getStringExtra("classid");
        stuid = getIntent().getStringExtra("stuid");
        planlistId = getIntent().getStringExtra("planlistId");
        knowledgeName = getIntent().getStringExtra("knowledgeName");
    }

    private void setListener() {
        ask_question_tv_hit.setText("你提出的问题，教师解答后，可在“我的提问”中查看");
        // A null name gives an empty title instead of the text "null".
        tv_top_title.setText((knowledgeName == null ? "" : knowledgeName));
        ask_question_tv_commit.setOnClickListener(this);
        tv_top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in bindViews.
        if (view == tv_top_back) {
            // A null KeyEvent is passed. The back branch of onKeyDown returns before it would read
            // the event.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else if (view == ask_question_tv_commit) {
            commiteQuestion();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes any open progress dialog before the activity finishes.
            cancelProgressDialog();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData data, BaseResult result) {
        super.callBackForGetDataFailed(data, result);
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData data) {
        super.callBackForServerSuccess(data);
        switch (data.getBaseHttpInformation()) {
            case GETSTUDENTASKLIST:
                cancelProgressDialog();
                JSONObject obj = data.getJsonObject();
                // With no body, the dialog is already closed and the current list is left
                // unchanged.
                if (obj == null) {
                    return;
                }
                iniData(obj);
                break;
            case SAVESTUDENTASK:
                cancelProgressDialog();
                // Reloads the list so that the new question can appear. This opens no dialog of
                // its own.
                getHotQuestionList();
                //通知跟新知识点
                EventBus.getDefault().post(new BaseEvent(16, new EventObjct(knowledgeid, stuid, planlistId)));
                // When mContext is null, the input is not cleared and no toast appears. The reload
                // and the event have already been sent.
                if (mContext == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ask_question_edt_content.setText("");
                        ToastNoRepeatUtil.showToast(AskQuestionActivity.this, "提问成功");
                    }
                });
                break;
            case SETSTUDENTSAMEASK://点赞
                cancelProgressDialog();
                // The same map built in toggleSameAsk, so it also shows which way this request
                // went.
                HashMap<String, String> sameAskParams = data.getParms();
                // A cancelquestion of "1" means this request removed a like. An empty value means
                // it added one, as set in toggleSameAsk.
                final String questionId = sameAskParams.get("questionid");
                final String cancelquestion = sameAskParams.get("cancelquestion");
                // The item passed to requestDataObject in toggleSameAsk. It is changed in place, so
                // notifyDataSetChanged is enough to show the new state.
                final HotQuestion hotQuestion = (HotQuestion) data.getObject();
                final JSONObject sameAskObj = data.getJsonObject();
                // Any missing piece gives a failure toast, worded for either unlike or like, and
                // leaves the item unchanged.
                if (sameAskObj == null || hotQuestion == null || BaseUtil.isnull(questionId) ||
                        hotQuestionListAdapter == null || sameAskObj.isNull("data") || BaseUtil.isnull(sameAskObj.optString("data"))) {
                    toastRunOnUiThread("1".equals(cancelquestion) ? "取消点赞失败" : "点赞失败");
                    return;
                }
                JSONObject countData = null;
                try {
                    // getJSONObject throws if "data" is a string or an array. For example, data
                    // "ok" passes the checks above but ends here with the failure toast.
                    countData = sameAskObj.getJSONObject("data");
                } catch (JSONException e) {
                    toastRunOnUiThread("1".equals(cancelquestion) ? "取消点赞失败" : "点赞失败");
                    e.printStackTrace();
                    return;
                }
                if (countData == null) {
                    toastRunOnUiThread("1".equals(cancelquestion) ? "取消点赞失败" : "点赞失败");
                    return;
                }
                // The server's count replaces the local count, for example count 5 sets askTimes
                // to 5. A missing count gives 0.
                hotQuestion.setAskTimes(countData.optInt("count", 0));
                // After an unlike ("1") isask becomes false. After a like (empty value) it becomes
                // true.
                hotQuestion.setIsask(!"1".equals(cancelquestion));
                if (mContext == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches refresh the list the same way; only the toast text
                        // differs.
                        if ("1".equals(cancelquestion)) {
                            hotQuestionListAdapter.notifyDataSetChanged();
                            ToastNoRepeatUtil.showToast(AskQuestionActivity.this, "取消点赞成功");
                        } else {
                            hotQuestionListAdapter.notifyDataSetChanged();
                            ToastNoRepeatUtil.showToast(AskQuestionActivity.this, "点赞成功");
                        }

                    }
                });
                break;
        }
    }

    @Override
    public void callBackForServerFailed(BaseNobackData data, BaseResult result) {
        super.callBackForServerFailed(data, result);
    }

    /**
     * 提交问题
     */
    public void commiteQuestion() {
        // Trimmed first, so input of only spaces counts as empty.
        String question = ask_question_edt_content.getText().toString().trim();
        if (BaseUtil.isnull(question)) {
            ToastNoRepeatUtil.showToast(this, "请输入问题内容");
            return;
        }
        if (BaseUtil.containsEmoji(question)) {
            ToastNoRepeatUtil.showToast(this, "内容不可包含表情");
            return;
        }
        // length() counts UTF-16 units, so 50 characters pass and 51 are rejected.
        if (question.length() > 50) {
            ToastNoRepeatUtil.showToast(this, "问题内容最多50个字");
            return;
        }
        // Closed by the SAVESTUDENTASK success branch, which then also reloads the list.
        showProgressDialog("正在提交");
        HashMap<String, String> parmarsMap = new HashMap<>();
        parmarsMap.put("knowledgeid", knowledgeid);//知识点id
        parmarsMap.put("schoolid", schoolid);
        parmarsMap.put("classid", classid);
        parmarsMap.put("stuid", stuid);
        parmarsMap.put("planlistId", planlistId);//制定计划
        parmarsMap.put("content", question);//问题
        parmarsMap.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.SAVESTUDENTASK, parmarsMap, this);
    }

    /**
     * 获取热门提问
     */
    public void getHotQuestionList() {
        HashMap<String, String> parmarsMap = new HashMap<>();
        // This request uses the key "knowledgeids" and gets the single id, while the save request
        // uses "knowledgeid".
        parmarsMap.put("knowledgeids", knowledgeid);
        parmarsMap.put("classid", classid);
        parmarsMap.put("stuid", stuid);
        parmarsMap.put("planlistId", planlistId);
        parmarsMap.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GETSTUDENTASKLIST, parmarsMap, this);
    }

    /**
     * 点赞
     */
    public void toggleSameAsk(final HotQuestion hotQuestion) {
        // The direction comes from the item's current isask flag. A liked item sends an unlike
        // with cancelquestion "1"; otherwise an empty value asks for a like.
        showProgressDialog(hotQuestion.isIsask() ? "取消点赞" : "正在点赞");
        HashMap<String, String> parmarsMap = new HashMap<>();
        parmarsMap.put("questionid", hotQuestion.getId());
        parmarsMap.put("stuid", stuid);
        parmarsMap.put("cancelquestion", hotQuestion.isIsask() ? "1" : "");
        parmarsMap.put("ticket", APPAplication.getInstance().getTicket());
        // The item goes along with the request so that the callback can update this same object in
        // place.
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.SETSTUDENTSAMEASK, parmarsMap, this, hotQuestion);
    }

    /**
     * 数据解析
     */
    private void iniData(JSONObject obj) {
        // If "data" is null or empty, the list and its visibility stay as they were.
        if (obj.isNull("data") || BaseUtil.isnull(obj.optString("data"))) {
            return;
        }
        // optJSONArray gives null if "data" is an object or a string. In that case nothing
        // changes.
        final JSONArray ja = obj.optJSONArray("data");
        if (ja == null) {
            return;
        }
        // The list is replaced, on the UI thread, only once a valid array has arrived.
        final ArrayList<HotQuestion> loaded = new ArrayList<>();
        for (int i = 0, size = ja.length(); i < size; i++) {
            // Each entry is passed as optJSONObject returns it. That is null for an element that
            // is not an object.
            loaded.add(new HotQuestion(ja.optJSONObject(i)));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and filling on the UI thread keeps the adapter's list from changing
                // while the list view reads it.
                hotQuestions.clear();
                hotQuestions.addAll(loaded);
                setHotQuestionList();
            }
        });
    }

    /**
     * 设置问题列表
     */
    private void setHotQuestionList() {
        // The hint, the list and the divider view are shown or hidden together. An empty array
        // hides all three.
        if (hotQuestions.size() > 0) {
            ask_question_tv_questins_hit.setVisibility(View.VISIBLE);
            ask_question_listview.setVisibility(View.VISIBLE);
            ask_question_view.setVisibility(View.VISIBLE);
        } else {
            ask_question_tv_questins_hit.setVisibility(View.GONE);
            ask_question_listview.setVisibility(View.GONE);
            ask_question_view.setVisibility(View.GONE);
        }
        // The adapter is created and bound on the first load. Later loads only notify it, because
        // it holds the same hotQuestions list.
        if (hotQuestionListAdapter == null) {
            hotQuestionListAdapter = new HotQuestionListAdapter(this, hotQuestions);
            ask_question_listview.setAdapter(hotQuestionListAdapter);
        } else {
            hotQuestionListAdapter.notifyDataSetChanged();
        }
    }
}
