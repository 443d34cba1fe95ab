/*
 * Shows the items of one task in a list, loads them from the server, tracks which items are
 * downloading or downloaded, reports progress and completion, and plays a remark voice clip.
 * onActivityCreated reads the "sendData" argument as JSON, stores userid and ticket in the
 * application singleton, and requests the task details. initData rebuilds the shared tasks list
 * from that JSON, selects an item, caches the JSON on disk, and builds the adapter on the UI
 * thread; when the request fails, the cached copy is loaded instead. The two download id lists are
 * the same instances the adapter holds; onResume and the EventBus handler change them in place and
 * then refresh the adapter. Submitting an item goes through commitVideoTaskStates, whose success
 * callback marks the item and calls notifyData, and notifyData sends the whole-task completion
 * request once every item is submitted.
 */
package io.dcloud.H57C6F73B.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseFragment;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.activity.AskQuestionActivity;
import io.dcloud.H57C6F73B.activity.AudioActivity;
import io.dcloud.H57C6F73B.activity.CourseInforTaskActivity;
import io.dcloud.H57C6F73B.activity.WebviewActivity;
import io.dcloud.H57C6F73B.adapter.TaskAdapter;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.dalog.CommonButtonDialog;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.exo.DMPlayListener;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.utils.ToastUtils;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 任务详情fragment
 */
public class TaskFragment extends BaseFragment implements TaskAdapter.onClickListner, View.OnClickListener {

    private ListView fm_task_listview;
    private ScrollView fm_task_scrollview;
    private String taskid = "";//任务id
    private String userid = "";//用户id
    private TaskAdapter taskAdapter;
    /**
     * True while nothing remains to count. It starts true, initData sets it false when an open
     * task has an unsubmitted item, and it is set back to true only for a task whose status is
     * "over". getCompleteCout returns "" while it is true.
     */
    private boolean isNoRefresh = true;//是否刷新
    private String sendData;
    /**
     * Parsed from sendData in onActivityCreated. initData, video_record and commitTaskStates read
     * it without a null check, so they must run only after parsing succeeded.
     */
    private JSONObject mJsonObject = null;
    /**
     * The adapter receives this same instance, so the clear and add calls in initData change the
     * adapter's data directly. Each item's postion equals its index here, which nextVideo and
     * onActivityResult rely on.
     */
    private CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<>();
    /**
     * Shared by reference with the adapter. It is changed in place so the adapter sees each
     * change, and it is reassigned only when found null.
     */
    private CopyOnWriteArrayList<String> downloadedidList = new CopyOnWriteArrayList<>();//下载完成的任务id列表
    private CopyOnWriteArrayList<String> downloadingidList = new CopyOnWriteArrayList<>();//下载中的任务id列表
    /**
     * The selected item. nextVideo and startWikeActivity read this field rather than a parameter,
     * so it must be set (by initData or onPlay) before either runs.
     */
    private Task task;
    /**
     * Created on first use and then reused, so only one retry dialog exists.
     */
    private CommonButtonDialog commonButtonDialog;
    private OnTaskStateListener onTaskStateListener;

    /**
     * Created in onCreate by initPlayer and set to null by releasePlayer.
     */
    private DMPlayer mPlayer;
    private String remark_content; // 备注
    private String remark_voiceOssUrl; // 语音
    private int remark_timeDuration; // 语音时长
    private DMPlayListener mDmPlayListener;


    /**
     * The player is built here, before any view exists, so the click handler and the remark code
     * can assume mPlayer was created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlayer();
    }

    /**
     * Implemented by the host, which plays or previews items, starts downloads, and learns whether
     * seeking forward is allowed.
     */
    public interface OnTaskStateListener {
        void MakeStartDown(Task task);

        void onPlayOrLook(Task task);//播放或预览

        void initPlayInfor(Task task);//初始化任务试题

        void setTaskState(boolean notFastForward);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_task, container, false);
        bindViews(view);
        return view;
    }

    public OnTaskStateListener getOnTaskStateListener() {
        return onTaskStateListener;
    }

    public void setOnTaskStateListener(OnTaskStateListener onTaskStateListener) {
        this.onTaskStateListener = onTaskStateListener;
    }


    /**
     * Re-reads both id lists from the download database each time the page is shown, because
     * downloads can change while another screen is in front. A list is replaced only when its
     * count differs; with an equal count the current contents are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        //数据库操作，时间长建议在子线程中进行
        WhereBuilder b = WhereBuilder.b("state", "!=", "2");
        WhereBuilder b1 = WhereBuilder.b("state", "!=", "3");
        WhereBuilder b2 = WhereBuilder.b("type", "=", "1");
        CopyOnWriteArrayList<String> downingIdList = DownloadManager.getInstance().downedKnowledgeId(b.and(b1).and(b2));
        if (downingIdList.size() != downloadingidList.size()) {
            downloadingidList.clear();
            downloadingidList.addAll(downingIdList);
            if (null != taskAdapter) {
                taskAdapter.notifyDataSetChanged();
            }
        }

        // Rows of type "2" fill the downloaded list.
        WhereBuilder b3 = WhereBuilder.b("type", "=", "2");
        CopyOnWriteArrayList<String> downLoadedIdList = DownloadManager.getInstance().downedKnowledgeId(b3);
        if (downLoadedIdList.size() != downloadedidList.size()) {
            downloadedidList.clear();
            downloadedidList.addAll(downLoadedIdList);
            if (null != taskAdapter) {
                taskAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before the argument is parsed, so events still arrive when parsing returns
        // early. onDestroy unregisters.
        EventBus.getDefault().register(this);
        sendData = this.getArguments().getString("sendData");
        if (BaseUtil.isnull(sendData)) {
            return;
        }
        // Each early return below cancels this dialog. On the normal path,
        // callBackForServerSuccess cancels it.
        showProgressDialog("加载中");
        try {
            mJsonObject = new JSONObject(sendData);
            if (mJsonObject == null) {
                cancelProgressDialog();
                return;
            }
            taskid = mJsonObject.optString("taskid");
            String ticket = mJsonObject.optString("ticket");
            userid = mJsonObject.optString("userid");
            if (BaseUtil.isnull(taskid)||BaseUtil.isnull(userid)||BaseUtil.isnull(ticket)) {
                cancelProgressDialog();
                return;
            }
            // Later requests read the ticket back from this singleton rather than from sendData.
            APPAplication.getInstance().setUserid(userid);
            APPAplication.getInstance().setTicket(ticket);
        } catch (JSONException e) {
            cancelProgressDialog();
            e.printStackTrace();
            return;
        }
        getTaskList();
    }

    /**
     * By EventBus's method-name convention, this runs on the main thread, so it can refresh the
     * adapter directly. Every branch does nothing until setData has built the adapter.
     */
    public void onEventMainThread(BaseEvent event) {
        LogUtils.e(TAG, toString());
        if (event == null) {
            return;
        }
        // The payload may be an EventObjct or a plain String carrying the knowledge id. The id
        // leaves the downloading list and joins the downloaded list; a duplicate id is not added
        // twice.
        if (event.getType() == 7 || event.getType() == 13) {// 从下载中列表移到已下载列表
            if (null == taskAdapter) {
                return;
            }
            if (null == event.getObject()) {
                return;
            }
            String knowledgeId = "";
            if (event.getObject() instanceof EventObjct) {
                knowledgeId = ((EventObjct) event.getObject()).getKnowledgeId();
            }
            if (event.getObject() instanceof String) {
                knowledgeId = ((String) event.getObject());
            }
            if (BaseUtil.isnull(knowledgeId)) {
                return;
            }
            if (null == downloadingidList) {
                downloadingidList = new CopyOnWriteArrayList<>();
            }
            if (null == downloadedidList) {
                downloadedidList = new CopyOnWriteArrayList<>();
            }
            boolean isRemovedDown = false, isAddDowned = false, isShouldChange = false;

            if (downloadingidList.contains(knowledgeId)) {
                if (downloadingidList.remove(knowledgeId)) {
                    isRemovedDown = true;
                }
            }

            if (!downloadedidList.contains(knowledgeId)) {
                if (downloadedidList.add(knowledgeId)) {
                    isAddDowned = true;
                }
            }
            // The adapter is refreshed only if one of the two lists actually changed.
            if (isRemovedDown || isAddDowned) {//控制不必要的页面刷新
                isShouldChange = true;
            }
            if (isShouldChange) {
                taskAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 8 || event.getType() == 12) {// 重新读取本课程的已下载列表
            if (null == taskAdapter) {
                return;
            }
            if (null == event.getObject()) {
                return;
            }
            if (tasks.size() == 0) {
                return;
            }
            if (event.getObject() instanceof String) {
                if (!((String) event.getObject()).equals(tasks.get(0).getRealCourseid())) {
                    return;
                }
                if (null == downloadedidList) {
                    downloadedidList = new CopyOnWriteArrayList<>();
                } else {
                    downloadedidList.clear();
                }
                WhereBuilder b3 = WhereBuilder.b("type", "=", "2");
                downloadedidList.addAll(DownloadManager.getInstance().downedKnowledgeId(b3));
                taskAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 11) {// 从下载中列表移除
            if (null == taskAdapter) {
                return;
            }
            if (null == event.getObject()) {
                return;
            }
            if (tasks.size() == 0) {
                return;
            }
            if (event.getObject() instanceof EventObjct) {
                EventObjct eventObj = (EventObjct) event.getObject();
                if (!BaseUtil.isnull(eventObj.getCourseId()) && !BaseUtil.isnull(eventObj.getKnowledgeId())
                        && eventObj.getCourseId().equals(tasks.get(0).getRealCourseid())) {
                    if (null == downloadingidList) {
                        downloadingidList = new CopyOnWriteArrayList<>();
                        return;
                    }
                    if (downloadingidList.contains(eventObj.getKnowledgeId())) {
                        if (downloadingidList.remove(eventObj.getKnowledgeId())) {
                            taskAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (event.getType() == 10) {// 从已下载列表移除
            if (null == taskAdapter) {
                return;
            }
            if (null == event.getObject()) {
                return;
            }
            if (tasks.size() == 0) {
                return;
            }
            if (event.getObject() instanceof EventObjct) {
                EventObjct eventObj = (EventObjct) event.getObject();
                if (!BaseUtil.isnull(eventObj.getCourseId()) && !BaseUtil.isnull(eventObj.getKnowledgeId())
                        && eventObj.getCourseId().equals(tasks.get(0).getRealCourseid())) {
                    if (null == downloadedidList) {
                        downloadedidList = new CopyOnWriteArrayList<>();
                        return;
                    }
                    if (downloadedidList.contains(eventObj.getKnowledgeId())) {
                        if (downloadedidList.remove(eventObj.getKnowledgeId())) {
                            taskAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * The downloading list holds course ids, so it is searched by the task's course id.
     */
    public void refreshErroDownloadInfor(Task failedTask) {
        // The adapter is refreshed only when an id was actually removed.
        if (null != downloadingidList) {
            if (downloadingidList.contains(failedTask.getCourseid())) {//判断是否包含
                if (downloadingidList.remove(failedTask.getCourseid())) {//从下载中列表移除
                    taskAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Matches by id, not by object identity, so the argument may be a separate Task object
     * carrying the same id. Only the first matching item receives the URL.
     */
    public void setVideoRequestUrl(Task task) {
        if (BaseUtil.isnull(task.getId())) {
            return;
        }
        if (BaseUtil.isnull(task.getRequestPlistURL())) {
            return;
        }

        for (Task item : tasks) {
            if (null == item) {
                continue;
            }
            if (task.getId().equals(item.getId())) {
                item.setRequestPlistURL(task.getRequestPlistURL());
                break;
            }
        }
    }

// ===============================================================================================
// 以下部分是非activity的自定义方法

    private void bindViews(View view) {
        fm_task_listview = view.findViewById(R.id.fm_task_listview);
        fm_task_scrollview = view.findViewById(R.id.fm_task_scrollview);
        fm_task_ln_beizhu = view.findViewById(R.id.fm_task_ln_beizhu);
        fm_task_tv_content = view.findViewById(R.id.fm_task_tv_content);
        fm_task_ln_audio = view.findViewById(R.id.fm_task_ln_audio);
        fm_task_img_audio = view.findViewById(R.id.fm_task_img_audio);
        fm_task_tv_time = view.findViewById(R.id.fm_task_tv_time);

        // Only the voice remark row gets a click handler here. List clicks reach this class
        // through TaskAdapter.onClickListner.
        fm_task_ln_audio.setOnClickListener(this);
    }

    // ===============================================================================================
// callback
    @Override
    public void callBackForServerSuccess(final BaseNobackData baseNobackData) {
        // The dialog is cancelled first for every response type, including ones without a case
        // below.
        cancelProgressDialog();
        switch (baseNobackData.getBaseHttpInformation()) {
            // The response is expected to be an address, and intentToDown opens it in a browser on
            // the UI thread.
            case PREVIEW_FILE:
                final String response = baseNobackData.getResponse();
                if (BaseUtil.isnull(response)) {
                    toastRunOnUiThread("出错了~请重试");
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        intentToDown(response);
                    }
                });
                break;
            case GETSTUDENETASKDETAILS:
                JSONObject jsonObject = baseNobackData.getJsonObject();
                if (jsonObject == null) {
                    toastRunOnUiThread("加载失败");
                    return;
                }
                // hasNetState true makes initData write this JSON to the disk cache.
                initData(jsonObject, true);
                break;
            case STUTASKSUBMIT:
                if (null == taskAdapter) {
                    return;
                }
                // This is the same Task object that commitVideoTaskStates passed to the request.
                // Marking it here changes the list entry itself.
                final Task submittedTask = (Task) baseNobackData.getObject();
                submittedTask.setPlanissubmit(true);
                submittedTask.setWatch(true);
                notifyData();
                toastRunOnUiThread("本节学习已完成");

                final String stuTaskType = submittedTask.getWeiketype();
                // Read back from the request's own parameters, so the follow-up matches what was
                // sent. A retry from the failure dialog carries its own value.
                final String stuIsTonext = baseNobackData.getParms().get("isTonext");
                if (getActivity() == null) {
                    return;
                }

                // The follow-up depends on the item type. A video advances only when the request
                // was sent with isTonext "1". Audio does nothing more. Any other type opens the
                // web view for the currently selected task field, which may be another item.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("VIDEO".equals(stuTaskType)) {
                            if ("1".equals(stuIsTonext)) {
                                nextVideo();
                            }
                        } else if ("AUDIO".equals(stuTaskType)) {

                        } else {
                            startWikeActivity();
                        }
                    }
                });
                break;
            case WATCHTASKDETAIL:
                if (null == taskAdapter) {
                    return;
                }
                // Watch-detail half of a video completion. It is paired with INSERTANSWERRECORD,
                // which commitWatchAndAnswerRecord sends in the same call.
                final Task task = (Task) baseNobackData.getObject();
                // The watch and answer replies may arrive in either order. If INSERTANSWERRECORD
                // arrived first, it left planiswatch set, so this reply finishes the item.
                // Otherwise it records watch and waits for the answer reply.
                if (task.isPlaniswatch()) {
                    task.setPlanissubmit(true);
                    notifyData();
                    return;
                }
                task.setWatch(true);
                toastRunOnUiThread("本节学习已完成");

                final String taskType = task.getWeiketype();
                final String isTonext = baseNobackData.getParms().get("isTonext");
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("VIDEO".equals(taskType)) {
                            if ("1".equals(isTonext)) {
                                nextVideo();
                            }
                        } else if ("AUDIO".equals(taskType)) {

                        } else {
                            startWikeActivity();
                        }
                    }
                });
                break;
            case INSERTANSWERRECORD:
                if (null == taskAdapter) {
                    return;
                }
                Task answeredTask = (Task) baseNobackData.getObject();
                // Video items need both replies. The first reply to arrive leaves a flag (watch or
                // planiswatch), and the second sees that flag and marks the item submitted. Other
                // types are marked submitted straight away.
                if ("VIDEO".equals(answeredTask.getWeiketype())) {
                    if (answeredTask.isWatch()) {
                        answeredTask.setPlanissubmit(true);
                        notifyData();
                        return;
                    } else {
                        answeredTask.setPlaniswatch(true);
                        return;
                    }
                }
                answeredTask.setPlanissubmit(true);
                notifyData();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForServerFailed(baseNobackData, baseResult);
        switch (baseNobackData.getBaseHttpInformation()) {
            case GETSTUDENETASKDETAILS:
                if (BaseUtil.isnull(taskid) || BaseUtil.isnull(userid)) {
                    return;
                }
                // Uses the same key that initData writes to, userid + "_task_catalogue_" + taskid.
                // hasNetState false keeps the cached copy from being written back.
                JSONObject cacheNoClose = DiscCacheManger.getInstanse().getCacheNoClose(userid + "_task_catalogue_" + taskid);
                if (cacheNoClose == null) {
                    return;
                }
                initData(cacheNoClose, false);
                break;
            // All three submission requests share one retry dialog. The failed request's item and
            // isTonext value are kept for the retry.
            case STUTASKSUBMIT:
            case WATCHTASKDETAIL:
            case INSERTANSWERRECORD:
                final String isTonext = baseNobackData.getParms().get("isTonext");
                final Task failedTask = (Task) baseNobackData.getObject();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commitTaskStateHitshow(failedTask, isTonext);
                    }
                });
                break;
        }
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataFailed(baseNobackData, baseResult);
        callBackForServerFailed(baseNobackData, baseResult);
    }

    // ===============================================================================================
    // 其他方法

    public void notifyData() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isFinish = true;
                for (Task task : tasks) {
                    if (!task.isPlanissubmit()) {//有一道题没有回答
                        isFinish = false;
                        break;
                    }
                }
                taskAdapter.notifyDataSetChanged();
                if (isFinish) {
                    completetask();
                }
            }
        });
    }

    /**
     * Steps run in order: remark, rebuild the list, select an item, cache, then build the UI. The
     * callers in this class check the adapter or run on the UI thread, but the list is filled here
     * before setData runs.
     */
    private void initData(JSONObject jsonObject, boolean hasNetState) {
        if (jsonObject == null) return;
        // Returns when "data" is missing, JSON null, or an empty string, leaving the previous list
        // untouched.
        if (jsonObject.isNull("data") || BaseUtil.isnull(jsonObject.optString("data"))) {
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null) return;
        String taskstatus = jsonObject.optString("taskStatus", "");
        Task firstTask = null;
        boolean isFirst = false;
        // The host is told fast-forward is blocked for any value other than 1, including a missing
        // key, which defaults to 0.
        int canFastForward = jsonObject.optInt("canFastForward", 0);
        LogUtils.e(TAG, "canFastForward====" + canFastForward);

        if (onTaskStateListener != null) {
            onTaskStateListener.setTaskState(canFastForward != 1);//不能快进
        }
        getRemarkInfor(jsonObject);
        if ("over".equals(taskstatus)) {
            isNoRefresh = true;
        }
        tasks.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            Task task = new Task(jsonArray.optJSONObject(i));
            // For a task that is not "over", the first unsubmitted item is checked and stored as
            // the selected item. In an "over" task, no item is selected inside the loop.
            if (!"over".equals(taskstatus)) {// 不是历史任务
                if (task.isPlanissubmit()) {// 该题已完成

                } else {// 该题未完成
                    isNoRefresh = false;
                    if (!isFirst) {// 找到第一个未完成的题
                        isFirst = true;
                        firstTask = task;
                        task.setChecked(true);
                        this.task = firstTask;
                    }
                }
            }

            // The index doubles as the position used by nextVideo and onActivityResult. Course
            // name and id come from sendData, not from the item JSON.
            task.setPostion(i);//下载列表页面使用
            task.setRealCourseName(mJsonObject.optString("coursename") + "(任务)");//下载列表页面使用
            task.setRealCourseid(mJsonObject.optString("tasklessionid"));//下载列表页面使用
            if (!BaseUtil.isnull(taskstatus)) {
                task.setTaskStatus(taskstatus);//历史任务可分享，不可作其他操作
            }
            tasks.add(task);
        }

        // When the loop picked nothing and no item was selected earlier, the first item is
        // checked. Example: a task whose 4 items are all submitted selects item 0.
        if (task == null && tasks.size() > 0) {// 没有未完成的题时选中第一个
            task = tasks.get(0);
            task.setChecked(true);
        }
        if (task != null) {
            // The play record and the host's setup both go to whichever item ended up selected.
            video_record(task);
            if (onTaskStateListener != null) {
                onTaskStateListener.initPlayInfor(task);
            }
        }

        // Only fresh network data is cached, and only when both parts of the key are present.
        if (hasNetState) {
            if (!BaseUtil.isnull(taskid) && !BaseUtil.isnull(userid)) {
                DiscCacheManger.getInstanse().setDiskLruCacheNoClose(userid + "_task_catalogue_" + taskid, jsonObject.toString());
            }
        }


        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });

    }

    /**
     * 开始播放音视频或预览
     *
     * @param task
     */
    @Override
    public void onPlay(Task task) {
        if (task == null) {
            return;
        }
        for (int i = 0; i < tasks.size(); i++) {// 切换视频刷新列表
            tasks.get(i).setChecked(false);
        }
        this.task = task;
        task.setChecked(true);
        taskAdapter.notifyDataSetChanged();
        video_record(task);
        if (onTaskStateListener != null) {
            onTaskStateListener.onPlayOrLook(task);
        }
        // Items without a weiketype are submitted and marked submitted so they stop counting as
        // unfinished.
        if (BaseUtil.isnull(task.getWeiketype())) {// 暂不支持的文件类型
            if ("over".equals(task.getTaskStatus())) {// 历史任务不能答题
                ToastNoRepeatUtil.showToast(getActivity(), "任务已结束");
            }
            ToastNoRepeatUtil.showToast(getActivity(), "暂不支持该文件在线预览");
            if (!task.isPlanissubmit()) {
                commitVideoTaskStates(task, false);
            }
            task.setPlanissubmit(true);
            return;
        }
        // For VIDEO, the host call above is all that happens here. AUDIO opens AudioActivity: with
        // request code 1 for an open task, or without a result for an "over" task.
        if ("VIDEO".equals(task.getWeiketype()) || "AUDIO".equals(task.getWeiketype())) {// 视频或者音频
            if ("AUDIO".equals(task.getWeiketype())) {
                Intent intent = new Intent(getActivity(), AudioActivity.class);
                // These extras are added only for an unsubmitted item of an open task.
                // onActivityResult reads taskPostion back.
                if (!"over".equals(task.getTaskStatus())) {// 不是历史
                    if (!task.isPlanissubmit()) {// 任务需要完成
                        intent.putExtra("taskPostion", task.getPostion());
                        intent.putExtra("isTask", true);
                    }
                }
                if ((getActivity() instanceof CourseInforTaskActivity)) {
                    CourseInforTaskActivity activity = (CourseInforTaskActivity) this.getActivity();
                    intent.putExtra("nowCourseTime", activity.getNowCourseTime());
                }
                intent.putExtra("task", task);
                intent.putExtra("pageType", "2");
                if ("over".equals(task.getTaskStatus())) {// 历史任务不能答题
                    ToastNoRepeatUtil.showToast(getActivity(), "任务已结束，无法记录完成情况");
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, 1);
                }
            }
        } else {// 其余文件
            // 历史任务或已完成任务直接打开
            if ("over".equals(task.getTaskStatus())) {// 历史任务不能答题
                ToastNoRepeatUtil.showToast(getActivity(), "任务已结束");
                startWikeActivity();
            } else {// 未完成任务
                if (task.isPlanissubmit()) {// 任务已完成
                    startWikeActivity();
                } else {// 任务未完成
                    if (task.getPostion() != -1) {// 提交完成情况
                        commitVideoTaskStates(task, false);
                    }
                }
            }
        }
    }

    /**
     * Works on the selected field, not on an argument. It returns without a message when offline.
     * URL items pass the course id as knowledgeId; any other type needs a weikeid. It uses request
     * code 2, which onActivityResult does not handle.
     */
    private void startWikeActivity() {
        if (BaseUtil.isnull(task.getWeiketype())) {
            return;
        }
        if (!NetUtils.isNetworkConnected(getActivity())) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        if ("IMAGE".equals(task.getWeiketype())) {
            intent.putExtra("titlename", task.getCoursename());
        }
        if ("URL".equals(task.getWeiketype())) {
            intent.putExtra("knowledgeId", task.getCourseid());
            intent.putExtra("showUrlFlag", 1);
        } else {
            if (BaseUtil.isnull(task.getWeikeid())) {
                ToastNoRepeatUtil.showToast(getActivity(), "资源文件出错");
                return;
            }
        }
        if (!"over".equals(task.getTaskStatus())) {// 不是历史任务
            if (!task.isPlanissubmit()) {// 任务需要完成
                intent.putExtra("taskPostion", task.getPostion());
                intent.putExtra("isTask", true);
            }
        }
        if ((getActivity() instanceof CourseInforTaskActivity)) {
            CourseInforTaskActivity activity = (CourseInforTaskActivity) this.getActivity();
            intent.putExtra("nowTime", activity.getNowCourseTime());
        }
        intent.putExtra("weikeid", task.getWeikeId());
        intent.putExtra("weikeType", task.getWeiketype());
        if ("over".equals(task.getTaskStatus())) {// 历史任务不能答题
            ToastNoRepeatUtil.showToast(getActivity(), "任务已结束");
            startActivity(intent);
        } else {
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onDown(Task task) {
        if (onTaskStateListener != null) {
            onTaskStateListener.MakeStartDown(task);
        }
    }

    @Override
    public void onDownWeiki(String weikeid) {
        getDownLoadURL(weikeid);
    }

    private void getDownLoadURL(String weikeid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.PREVIEW_FILE, weikeid, map, this);
    }

    /**
     * Opens the address in a browser through ACTION_VIEW with the BROWSABLE category. Anything
     * that BaseUtil.isHttpUrl rejects shows an error toast instead.
     */
    private void intentToDown(String readAddr) {
        if (BaseUtil.isnull(readAddr) || !BaseUtil.isHttpUrl(readAddr)) {
            ToastNoRepeatUtil.showToast(getActivity(), "资源文件出错");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(readAddr));
        startActivity(intent);
    }

    /**
     * 点击提问
     *
     * @param knowledgeId
     * @param knowledgeName
     * @param task
     */
    public void askClick(String knowledgeId, String knowledgeName, Task task) {
        if (mJsonObject == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), AskQuestionActivity.class);
        intent.putExtra("knowledgeid", knowledgeId);
        intent.putExtra("knowledgeName", knowledgeName);
        intent.putExtra("schoolid", mJsonObject.optString("schoolid", ""));
        intent.putExtra("classid", mJsonObject.optString("classid", ""));
        intent.putExtra("stuid", mJsonObject.optString("userid", ""));
        intent.putExtra("planlistId", mJsonObject.optString("taskplanlistid", ""));
        startActivity(intent);
        commitAskLog(task);
    }

    /**
     * Returns "total,completed", for example "5,3" when 3 of 5 items are submitted. It returns ""
     * for a finished task, any item with status "over", or an empty list.
     */
    public String getCompleteCout() {
        if (isNoRefresh) {// 历史任务不处理
            return "";
        }
        int completeNum = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if ("over".equals(tasks.get(i).getTaskStatus())) {
                return "";
            }
            if (tasks.get(i).isPlanissubmit()) {
                completeNum++;
            }
        }
        if (tasks.size() == 0) {
            return "";
        }
        return tasks.size() + "," + completeNum;
    }

// ===============================================================================================
// 网络请求

    /**
     * 获取任务详情
     */
    private void getTaskList() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("taskid", taskid);
        hashMap.put("userid", userid);
        hashMap.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GETSTUDENETASKDETAILS, hashMap, this);
    }

    /**
     * Removes by the item's course id, the same key refreshErroDownloadInfor uses. The adapter is
     * refreshed whether or not anything was removed.
     */
    public void notifyFail(Task task) {//下载失败时从下载中列表移除并刷新
        if (task == null) {
            return;
        }
        if (BaseUtil.isnull(task.getId())) {
            return;
        }
        if (null == taskAdapter) {
            return;
        }
        if (downloadingidList.contains(task.getCourseid())) {//判断是否包含
            downloadingidList.remove(task.getCourseid());//从下载中列表移除
        }
        taskAdapter.notifyDataSetChanged();
    }


    /**
     * 填充数据
     */
    private void setData() {
        // The adapter is built once and given the shared lists, so later calls only refresh it.
        // The list's measured height is read at that first call.
        if (this.taskAdapter == null) {
            taskAdapter = new TaskAdapter(this
                    , tasks
                    , fm_task_listview.getMeasuredHeight()
                    , downloadedidList
                    , downloadingidList);
            taskAdapter.setEmptyHit("暂无任务信息");
            taskAdapter.setOnClickListner(this);
            fm_task_listview.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交任务状态失败
     *
     * @param failedTask
     * @param isToNext
     */
    public void commitTaskStateHitshow(final Task failedTask, final String isToNext) {
        if (commonButtonDialog == null) {
            commonButtonDialog = new CommonButtonDialog(this.getActivity());
        }
        // The listener is replaced on each call. "是" resubmits the item whose request failed.
        commonButtonDialog.setButtonListener(new CommonButtonDialog.OnButtonListener() {
            @Override
            public void onLeftButtonClick(CommonButtonDialog dialog) {
                commonButtonDialog.cancel();
            }

            @Override
            public void onRightButtonClick(CommonButtonDialog dialog) {
                commitVideoTaskStates(failedTask, "1".equals(isToNext));
                commonButtonDialog.cancel();
            }
        });
        commonButtonDialog.setText("任务完成提交失败，是否重新提交？");
        commonButtonDialog.setLeftButtonText("否");
        commonButtonDialog.setRightButtonText("是");
        if (!commonButtonDialog.isShowing()) {
            commonButtonDialog.show();
        }
    }

    /**
     * 自动播下一个视频
     *
     * @param task
     * @param isToNext
     */
    public void autoNextVideo(Task task, boolean isToNext) {

        if ("over".equals(task.getTaskStatus())) {// 历史任务不能答题
            if (isToNext) {
                ToastNoRepeatUtil.showToast(getActivity(), "任务已结束，无法记录完成情况");
                nextVideo();
            }
            return;
        }

        if (!task.isPlanissubmit()) {// 未完成提交状态
            commitVideoTaskStates(task, isToNext);
            return;
        }

        if (isToNext) {// 播放下一个视频
            if (task.isPlanissubmit()) {// 下一个视频只有回答后才能播放
                nextVideo();
            }
        }
    }

    /**
     * 播放下一个
     */
    public void nextVideo() {
        if (task.getPostion() < tasks.size() - 1) {
            if (null == taskAdapter) {
                return;
            }
            Task nextTask = tasks.get(task.getPostion() + 1);
            if (nextTask == null) {
                return;
            }
            if ("VIDEO".equals(nextTask.getWeiketype())) {
                ToastNoRepeatUtil.showToast(getActivity(), "正在加载下一个视频...");
                task.setChecked(false);
                this.taskAdapter.notifyDataSetChanged();
                nextTask.setChecked(true);
                task = nextTask;
                video_record(nextTask);
                if (onTaskStateListener != null) {//每次改变后通知
                    onTaskStateListener.onPlayOrLook(task);
                }
            }

        }
    }

    /**
     * 提交作业
     */
    private void completetask() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("taskid", taskid);
        hashMap.put("ticket", APPAplication.getInstance().getTicket());

        NetManager.getInstanse().requestDataObject(BaseHttpInformation.TASK_COMPLETETASK, hashMap, this);
    }

    /**
     * 上报播放记录
     *
     * @param task
     */
    private void video_record(Task task) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("knowlegeId", task.getCourseid());
        hashMap.put("userId", userid);
        hashMap.put("courseId", mJsonObject.optString("tasklessionid"));
        hashMap.put("ticket", APPAplication.getInstance().getTicket());
        hashMap.put("src", "task");
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.VIDIEO_RECORD, hashMap, this, task);
    }

    /**
     * 更新任务状态task_submit_status
     *
     * @param task
     * @param isToNext
     */
    private void commitVideoTaskStates(Task task, boolean isToNext) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("stuPlaninfoId", task.getId());
        hashMap.put("isTonext", isToNext ? "1" : "0");
        hashMap.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.STUTASKSUBMIT, hashMap, this, task);
    }

    /**
     * Sends two requests without waiting between them. Their replies can come back in either
     * order, which the watch and planiswatch flags in the success callback account for.
     */
    private void commitWatchAndAnswerRecord(Task task, boolean isToNext) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("stuplanid", task.getId());
        hashMap.put("isTonext", isToNext ? "1" : "0");
        hashMap.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.WATCHTASKDETAIL, hashMap, this, task);
        commitTaskStates(task);
    }

    /**
     * 提交任务答题记录
     *
     * @param task
     */
    private void commitTaskStates(Task task) {
        //提交答题情况
        HashMap<String, String> insertanswerrecordParms = new HashMap<>();
        // planlistId takes the "taskid" value from sendData, and answers is sent empty.
        insertanswerrecordParms.put("planlistId", mJsonObject.optString("taskid"));
        insertanswerrecordParms.put("knowledgeId", task.getCourseid());
        insertanswerrecordParms.put("answers", "");
        insertanswerrecordParms.put("stuPlaninfoId", task.getPlanid());
        insertanswerrecordParms.put("stuName", mJsonObject.optString("username"));
        insertanswerrecordParms.put("stuId", userid);
        insertanswerrecordParms.put("mobile", mJsonObject.optString("mobile"));
        insertanswerrecordParms.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.INSERTANSWERRECORD, insertanswerrecordParms, this, task);
    }

    /**
     * Returns the first item whose course id equals knowledgeId, or null if none does. knowledgeId
     * must not be null.
     */
    public Task getQuestionTask(String knowledgeId) {
        for (Task task : tasks) {
            if (knowledgeId.equals(task.getCourseid())) {
                return task;
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        stopPlayVoice();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // =============================备注语音处理================================================

    private LinearLayout fm_task_ln_beizhu;
    private LinearLayout fm_task_ln_audio;
    private ImageView fm_task_img_audio;
    private TextView fm_task_tv_time;
    private TextView fm_task_tv_content;


    /**
     * Returns true only when it stopped a clip that was playing. onClick uses the result as a
     * toggle.
     */
    private boolean stopPlayVoice() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (fm_task_img_audio != null) {
                fm_task_img_audio.setImageResource(R.drawable.voice_play3);
            }
            mPlayer.stop(true);
            return true;
        }
        return false;
    }

    /**
     * The animated drawable must be set before getDrawable is cast, and the cast requires the
     * voice_play_animation resource to be an AnimationDrawable.
     */
    private void startPlayVoice(String voiceUrl) {
        fm_task_img_audio.setImageResource(R.drawable.voice_play_animation);
        mPlayer.setUrl(voiceUrl);
        mPlayer.play();
        AnimationDrawable animationDrawable = (AnimationDrawable) fm_task_img_audio.getDrawable();
        animationDrawable.start();
    }


    @Override
    public void onClick(View v) {
        if (v == fm_task_ln_audio) {
            if (!stopPlayVoice()) {
                if (!BaseUtil.isnull(remark_voiceOssUrl)) {
                    startPlayVoice(remark_voiceOssUrl);
                } else {
                    ToastUtils.show(getActivity(), "暂无语音消息", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * One listener is attached for the player's lifetime. When a clip ends or fails, it stops the
     * icon animation and restores the still icon on the UI thread.
     */
    private void initPlayer() {
        if (mPlayer == null) {
            mPlayer = new DMPlayer(getContext());
            mDmPlayListener = new DMPlayListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    if (playbackState == Player.STATE_ENDED) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fm_task_img_audio.getDrawable() instanceof Animatable) {
                                    Animatable animatable = (Animatable) fm_task_img_audio.getDrawable();
                                    if (animatable.isRunning()) {
                                        animatable.stop();
                                    }
                                }
                                fm_task_img_audio.setImageResource(R.drawable.voice_play3);

                            }
                        });
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the end handler, this casts without an instanceof check, so
                            // it expects the animated drawable to be showing.
                            Animatable animatable = (Animatable) fm_task_img_audio.getDrawable();
                            if (animatable.isRunning()) {
                                animatable.stop();
                            }
                            fm_task_img_audio.setImageResource(R.drawable.voice_play3);
                        }
                    });
                }
            };

            mPlayer.addListener(mDmPlayListener);
        }
    }

    /**
     * 释放播放器资源，给外部调用
     *
     * @param imageView 出意外时，外部停止动画用的
     */
    public void releasePlayer(ImageView imageView) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (imageView != null) {
            imageView.setImageResource(R.drawable.voice_play3);
        }
    }

    /**
     * Only the fields that match the remark type are written. A VOICE remark turns the stored key
     * into a download address with the ticket appended; any other type stores the text content.
     */
    private void getRemarkInfor(JSONObject jsonObject) {
        String remarkType = jsonObject.optString("remarkType", "");
        if ("VOICE".equals(remarkType)) {
            // 语音
            remark_voiceOssUrl = jsonObject.optString("voiceOssUrl", "");
            if (!BaseUtil.isnull(remark_voiceOssUrl)) {
                // For example, the key "a.mp3" becomes SYS_ROOT + "common/download/a.mp3?ticket="
                // + the current ticket.
                remark_voiceOssUrl = BaseHttpInformation.SYS_ROOT.getUrlPath() + "common/download/" + remark_voiceOssUrl + "?ticket=" + APPAplication.getInstance().getTicket();
            }
            remark_timeDuration = jsonObject.optInt("timeDuration", 0);
        } else {
            remark_content = jsonObject.optString("content", "");
        }

        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remark row is hidden when there is neither text nor a voice address. When
                // both exist, voice takes priority.
                if (BaseUtil.isnull(remark_content) && BaseUtil.isnull(remark_voiceOssUrl)) {
                    fm_task_ln_beizhu.setVisibility(View.GONE);
                } else {
                    fm_task_ln_beizhu.setVisibility(View.VISIBLE);

                    if (!BaseUtil.isnull(remark_voiceOssUrl)) {
                        // The width grows by 3dp per second of audio with an 80dp minimum.
                        // Example: 10 s gives 30dp, raised to 80dp; 45 s gives 135dp.
                        float width = BaseUtil.dip2px(180) / 60f * remark_timeDuration;
                        if (width < BaseUtil.dip2px(80)) {
                            width = BaseUtil.dip2px(80);
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width, (int) BaseUtil.dip2px(40));
                        fm_task_ln_audio.setLayoutParams(params);
                        fm_task_tv_content.setVisibility(View.GONE);
                        fm_task_ln_audio.setVisibility(View.VISIBLE);
                        fm_task_tv_time.setVisibility(View.VISIBLE);
                        fm_task_tv_time.setText(remark_timeDuration + "s");
                        fm_task_img_audio.setImageResource(R.drawable.voice_play3);

                        // When the page reloads while the clip is still playing, the icon goes
                        // back to its animation.
                        if (null != mPlayer) {
                            if (mPlayer.isPlaying() && !BaseUtil.isnull(remark_voiceOssUrl)) {
                                fm_task_img_audio.setImageResource(R.drawable.voice_play_animation);
                                AnimationDrawable animationDrawable = (AnimationDrawable) fm_task_img_audio.getDrawable();
                                animationDrawable.start();
                            }
                        }

                    } else if (!BaseUtil.isnull(remark_content)) {
                        fm_task_tv_content.setVisibility(View.VISIBLE);
                        fm_task_ln_audio.setVisibility(View.GONE);
                        fm_task_tv_time.setVisibility(View.GONE);
                        fm_task_tv_content.setText(remark_content);
                    }

                }
            }
        });
    }

    /**
     * 提问日志记录
     *
     * @param task
     */
    private void commitAskLog(Task task) {
        if (BaseUtil.isnull(taskid)) {
            return;
        }
        if (BaseUtil.isnull(APPAplication.getInstance().getTicket())) {
            return;
        }
        HashMap<String, String> addLogParms = new HashMap<>();
        addLogParms.put("logModel", "LOG_APP_STUDENT_TASK_ASK");
        addLogParms.put("logType", "LOG_TYPE_SEARCH");
        addLogParms.put("keyWords", "");
        addLogParms.put("ticket", APPAplication.getInstance().getTicket());
        addLogParms.put("logContent", "用户点击知识点" + (BaseUtil.isnull(task.getCoursename()) ? task.getCourseid() : task.getCoursename()) + "提问按钮");
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.COMMON_ADD_LOG, addLogParms, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (!data.getBooleanExtra("isComplete", false)) {
                    return;
                }
                int newPosition = data.getIntExtra("taskPostion", -1);
                if (newPosition == -1) {
                    return;
                }

                if (newPosition > tasks.size() - 1) {
                    return;
                }
                autoNextVideo(tasks.get(newPosition), false);//切换播放课程不能播下一节
                break;
        }
    }
}
