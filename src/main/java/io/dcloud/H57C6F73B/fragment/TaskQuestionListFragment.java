/*
 * Shows the current student's questions for one task plan in a list, fetched from the server and
 * mirrored to a disk cache. The launch arguments carry a JSON string under "sendData". Once
 * parsed, it supplies the ticket, user, task id and profile fields that every request and every
 * row reuse, so it must be parsed before any fetch. Server answers arrive through the BaseFragment
 * callbacks: success rebuilds the list and rewrites the cache, while both failure kinds reload the
 * last cached answer. An EventBus event of type 16 for the same user and task triggers a refetch,
 * and tapping a row opens the question detail with its task taken from the host activity.
 */
package io.dcloud.H57C6F73B.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.activity.QuestionInforActivity;
import io.dcloud.H57C6F73B.adapter.TaskQuestionListAdapter;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.been.Question;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做任务 -- 提问列表
 */
public class TaskQuestionListFragment extends BaseFragment {
    /**
     * The adapter holds this same list. It is refilled on the UI thread from network answers.
     */
    private CopyOnWriteArrayList<Question> questions = new CopyOnWriteArrayList<>();
    /**
     * Created on the first setQuestionData call and reused afterwards; later calls only resize and
     * refresh it.
     */
    private TaskQuestionListAdapter taskQuestionAdapter;
    //    提问列表
    private ListView fm_task_listview;
    // 滚动视图
    private ScrollView fm_task_scrollview;
    //    提示: 查看全部提问请在“我的”中的“我的提问”查看
    private TextView fm_task_tv_hit;

    /**
     * Raw JSON text from the "sendData" argument, parsed into mJsonObject by
     * formatParmsToJSONObject.
     */
    private String sendData;
    /**
     * Parsed launch arguments, set at most once. While it is null, getQuestionsData sends nothing.
     */
    private JSONObject mJsonObject = null;
    /**
     * Together with taskid, it forms the cache key and the filter for refresh events. It is an
     * empty string when the arguments lack it.
     */
    private String userid;
    private String taskid;
    /**
     * Sent as fullName and copied onto every loaded question.
     */
    private String username = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_task_question, container, false);
        // Views must be bound before setListener runs and before onActivityCreated builds the
        // adapter on fm_task_listview.
        bindViews(v);
        setListener();
        return v;
    }

    // =========================================================================================
    // =============================================================================  onXXX
    // =========================================================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this);
        // 此时view已经被实例化 控件直接操作
        setQuestionData();
        sendData = getArguments().getString("sendData");
        // Must run before getQuestionsData, which returns at once while mJsonObject is still null.
        formatParmsToJSONObject();
        getQuestionsData();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated registers again when the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }

    // =========================================================================================
    // =============================================================================  EventBus
    // =========================================================================================
    public void onEventMainThread(BaseEvent event) {
        LogUtils.e(TAG, toString());
        if (event == null) {
            return;
        }

        // 事件类型 16：与当前用户和任务匹配时刷新提问列表
        if (event.getType() == 16) {
            if (event.getObject() == null) {
                return;
            }
            if (event.getObject() instanceof EventObjct) {
                EventObjct eventObjct = ((EventObjct) event.getObject());
                // Refetches only when both ids are set and equal the event's client id and task
                // id. An event for another user or task, or one arriving before the arguments are
                // parsed, is ignored.
                if (!BaseUtil.isnull(userid) && !BaseUtil.isnull(taskid) && userid.equals(eventObjct.getClientId()) && taskid.equals(eventObjct.getTaskid())) {
                    getQuestionsData();
                }
            }
        }
    }


    private void bindViews(View view) {
        fm_task_listview = view.findViewById(R.id.fm_task_listview);
        fm_task_scrollview = view.findViewById(R.id.fm_task_scrollview);
        fm_task_tv_hit = view.findViewById(R.id.fm_task_tv_hit);

    }

    private void setListener() {
        // The hint text is set here in code rather than taken from the layout.
        fm_task_tv_hit.setText("查看全部提问请在“我的”中的“我的提问”查看");

    }

    // =========================================================================================
    // =============================================================================  HTTP
    // =========================================================================================

    @Override
    public void callBackForServerSuccess(BaseNobackData baseNobackData) {
        super.callBackForServerSuccess(baseNobackData);
        switch (baseNobackData.getBaseHttpInformation()) {
            case STUDENTASKLIST:
                // The dialog is closed before the null check, so an empty body still dismisses it.
                cancelProgressDialog();
                JSONObject jsonObject = baseNobackData.getJsonObject();
                if (jsonObject == null) {
                    return;
                }
                // Passing true writes a live answer to the cache.
                iniData(jsonObject, true);
                break;
        }
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult result) {
        super.callBackForGetDataFailed(baseNobackData, result);
        switch (baseNobackData.getBaseHttpInformation()) {
            case STUDENTASKLIST:
                // Without both ids the cache key cannot be built, so the failure leaves the list
                // as it is.
                if (BaseUtil.isnull(taskid) || BaseUtil.isnull(userid)) {
                    return;
                }
                // For example, userid "u1" and taskid "t9" give the key "u1_task_questionList_t9",
                // the same key iniData writes on success.
                JSONObject cacheMemory = DiscCacheManger.getInstanse().getCacheNoClose(userid + "_task_questionList_" + taskid);
                if (cacheMemory == null) {
                    return;
                }
                // Passing false shows cached data without writing it back.
                iniData(cacheMemory, false);

                break;

        }
    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult result) {
        // Handled like callBackForGetDataFailed: it falls back to the cached answer.
        super.callBackForServerFailed(baseNobackData, result);
        switch (baseNobackData.getBaseHttpInformation()) {
            case STUDENTASKLIST:
                if (BaseUtil.isnull(taskid) || BaseUtil.isnull(userid)) {
                    return;
                }
                JSONObject cacheMemory = DiscCacheManger.getInstanse().getCacheNoClose(userid + "_task_questionList_" + taskid);
                if (cacheMemory == null) {
                    return;
                }
                iniData(cacheMemory, false);
                break;

        }
    }

    // =========================================================================================
    // =============================================================================  fuction
    // =========================================================================================

    private void formatParmsToJSONObject() {
        // Reads the argument again, so this method does not depend on the caller having set
        // sendData.
        sendData = getArguments().getString("sendData");
        if (BaseUtil.isnull(sendData)) {

            return;
        }
        try {
            // Parses only once, so later calls keep the first user and task.
            if (mJsonObject == null) {
                mJsonObject = new JSONObject(sendData);
                if (mJsonObject == null) {
                    return;
                }
                // The ticket is pushed into the shared application state at parse time, and so is
                // the user id below.
                APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));

                username = mJsonObject.optString("username", "");
                userid = mJsonObject.optString("userid", "");
                APPAplication.getInstance().setUserid(userid);
                // The task id comes from "taskplanlistid"; any missing key yields an empty string.
                taskid = mJsonObject.optString("taskplanlistid", "");

            }
        } catch (JSONException e) {
            // Malformed JSON leaves mJsonObject null, so no request is ever sent.
            e.printStackTrace();
        }

    }

    /**
     * 获取做任务提问列表
     */
    private void getQuestionsData() {
        // Without parsed arguments there is no user or task to ask for. The ticket is reset from
        // the arguments before every request, so this request carries the launch ticket even if
        // the shared one changed.
        if (mJsonObject == null) {
            return;
        }
        APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fullName", username);
        params.put("studentId", userid);
        // Reads back the ticket that was just set from the arguments.
        params.put("ticket", APPAplication.getInstance().getTicket());
        params.put("mobile", mJsonObject.optString("mobile", ""));
        params.put("planlistId", taskid);

        // The result returns through the callBackFor methods under STUDENTASKLIST.
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.STUDENTASKLIST, params, this);
    }

    private void setQuestionData() {

        if (taskQuestionAdapter == null) {
            // The adapter shares the questions list itself, so refilling that list and calling
            // notifyDataSetChanged is enough to redraw.
            taskQuestionAdapter = new TaskQuestionListAdapter(getActivity(), questions);
            taskQuestionAdapter.setEmptyHit("你还没有提问，快去提问吧～");
            // The height given to the adapter is screen height minus 251dp and 60dp. For example,
            // if dip2px doubled its input on a 1920 px screen, the result is 1920 - 502 - 120 =
            // 1298.
            taskQuestionAdapter.setHeight((int) (BaseUtil.getHeight(getActivity()) - BaseUtil.dip2px(251) - BaseUtil.dip2px(60)));
            fm_task_listview.setAdapter(taskQuestionAdapter);
            fm_task_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//                  提问
                    if (position >= 0 && taskQuestionAdapter != null && taskQuestionAdapter.getItem(position) != null) {
                        Intent intent = new Intent(getActivity(), QuestionInforActivity.class);
                        // The directory id links the question to its task; an empty one stops with
                        // a "数据异常" toast.
                        String dirId = taskQuestionAdapter.getItem(position).getDirId();
                        if (BaseUtil.isnull(dirId)) {
                            ToastNoRepeatUtil.showToast(getActivity(), "数据异常");
                            return;
                        }
                        Task task = null;
                        // Only a CourseInforTaskActivity host can supply the task. Under any other
                        // host, task stays null and the same toast is shown.
                        if (getActivity() instanceof CourseInforTaskActivity) {
                            task = ((CourseInforTaskActivity) getActivity()).getQuestionTask(dirId);

                        }
                        if (task == null) {
                            ToastNoRepeatUtil.showToast(getActivity(), "数据异常");
                            return;
                        }
                        // Both the task and the question go to QuestionInforActivity as extras.
                        intent.putExtra("task", task);
                        intent.putExtra("question", taskQuestionAdapter.getItem(position));
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Later calls subtract the hint view's measured height instead of the fixed 60dp, then
            // redraw the rows.
            taskQuestionAdapter.setHeight((int) (BaseUtil.getHeight(getActivity()) - BaseUtil.dip2px(251)) - fm_task_tv_hit.getMeasuredHeight());
            taskQuestionAdapter.notifyDataSetChanged();
        }
    }

    private void iniData(JSONObject jsonObject, boolean needToCache) {
        // A missing, null or blank "data" field returns early and keeps the rows already shown.
        if (jsonObject.isNull("data") || BaseUtil.isnull(jsonObject.optString("data"))) {
            return;
        }
        // A "data" value that is not an array also returns early.
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null) {
            return;
        }

        // Rows are built into a separate list first, so the shared list is touched only on the UI
        // thread.
        final CopyOnWriteArrayList<Question> loaded = new CopyOnWriteArrayList<>();
        Question question;
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            question = new Question(jsonArray.optJSONObject(i));
            question.setUserName(username);
            // Photo and gender come from the launch arguments, not from the response; gender falls
            // back to "MALE".
            question.setPhoto(mJsonObject.optString("photo", ""));
            question.setGender(mJsonObject.optString("gender", "MALE"));

            loaded.add(question);

        }

        if (needToCache) {
            // Stores the whole response under the key that the failure callbacks read.
            DiscCacheManger.getInstanse().setDiskLruCacheNoClose(userid + "_task_questionList_" + taskid, jsonObject.toString());
        }

        // A response that arrives after detach is dropped.
        if (getActivity() == null) {
            return;
        }
        // The swap runs on the UI thread because the adapter reads questions while drawing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing before adding replaces the rows rather than appending, so a refetch
                // never duplicates them.
                questions.clear();
                questions.addAll(loaded);
                setQuestionData();
            }
        });

    }

}
