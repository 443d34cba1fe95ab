/*
 * Plays the audio of one knowledge point and tracks how long it is studied. Intent extras, chosen
 * by pageType, become a DownLoadFileInfor; a stored download row (type "2") can replace it, and a
 * GET_AUDIO_INFO request fills the Audio object and the screen. The play button builds a DMPlayer
 * that resumes at the seekbar position, and a one-second Timer copies the player position back to
 * the seekbar. Download, favourite and share buttons act on the same shared downLoadFileInfor and
 * audio fields, and an EventBus event refreshes the screen when a download finishes. On exit the
 * position is saved to preferences, and study time is added to TimerRecord rows, which are sent to
 * the server when a push-opened page closes.
 */
package io.dcloud.H57C6F73B.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.been.Audio;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.Knowledge;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.dalog.DialogShare;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.exo.DMPlayListener;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.http.BaseNetTaskExecuteListener;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.popWindow.ShowLargeImageView;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.FastClick;
import io.dcloud.H57C6F73B.utils.FileUtils;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.TimerUtil;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.view.GLDWebView;
import io.dcloud.H57C6F73B.view.RoundedImageView;
import io.dcloud.H57C6F73B.x5video.APPAplication;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;

public class AudioActivity extends BaseActivity implements View.OnClickListener {

    //顶部工具条
    private RelativeLayout tv_top_header;
    private ImageView tv_top_back;
    private TextView tv_top_title;
    //视图控件
    private RoundedImageView auto_img_icon; //图标
    private RoundedImageView auto_img_icon_mongolia; //图标
    private ImageView auto_img_play;//播放或暂停
    private TextView auto_tv_name;    //课程名称
    private TextView auto_tv_position;  //当前播放位置
    private SeekBar auto_seekbar;
    private TextView auto_tv_duration; //当前播放总时长
    private TextView auto_tv_share;
    private TextView auto_tv_down;
    private TextView auto_tv_favarate;
    private TextView auto_tv_content_name;
    private GLDWebView auto_webview_gldwebview; //html文本
    //数据
    private ShowLargeImageView showLargeImageView;
    private DialogShare dialogShare;
    private DMPlayer mPlayer;
    private Audio audio;
    private DMPlayListener mDmPlayListener;
    /**
     * Resume point in seconds, copied from the seekbar just before playback starts and applied
     * once the player reports its timeline.
     */
    private long lastSeekPosition = 0;
    private ObjectAnimator rotate;
    private Timer playerTimer;
    private TimerTask playerTimerTask;
    /**
     * Describes the current item. It is built from the extras, then replaced by the database row
     * when the audio is already downloaded. Play, download, favourite and position saving all read
     * it.
     */
    private DownLoadFileInfor downLoadFileInfor = null;

    /**
     * Course timer, created only when nowCourseTime is set. It is paused and saved in onPause,
     * restarted in onResume, and destroyed in onDestroy.
     */
    private TimerUtil courseTimerUtil;
    /**
     * Per-knowledge timer, created in startKnowledgeStudyTime only for pageType "1".
     */
    private TimerUtil audioTimerUtil;

    /**
     * Start time of the TimerRecord row for the course; study-time updates find the row by
     * matching studyStartTime to this value.
     */
    private String nowCourseTime = "";
    /**
     * Decides how getExtra reads the intent, and whether the server is queried ("4" is not).
     */
    private String pageType = "1"; //1课程，2任务，3推送，4离线课程
    //课程相关
    private String nowAudioTime = "";

    ///如果是任务的时候记录任务完成情况
    private boolean isComplte = false;
    /**
     * Only when isTask is true does taskPostion get read and a completion result get returned on
     * back.
     */
    private boolean isTask = false;
    private int taskPostion = -1;

    /**
     * Views must be bound and listeners set before getExtra runs, because the setters it calls
     * write to auto_tv_name and the seekbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        setColor(this, getResources().getColor(R.color.them_blue));
        EventBus.getDefault().register(this);
        bindViews();
        setListner();
        getExtra();
        // Without a knowledge id there is nothing to look up or play, so the loading dialog is
        // dismissed and the screen stays empty.
        if (downLoadFileInfor == null || BaseUtil.isnull(downLoadFileInfor.getKnowledgeId())) {
            cancelProgressDialog();
            return;
        }
        // For every page type except "4", a stored download row is checked first so its
        // description and duration show at once. The audio is then requested from the server using
        // the pindex as its id.
        if (!"4".equals(pageType)) {
            getDownLoadInfor(downLoadFileInfor.getKnowledgeId());
            //audio 去服务器获取
            getAudioInfor(downLoadFileInfor.getPindex());
        }
    }

    /**
     * Looks up the first download row for the id and uses it only if its type is "2", the value
     * this class treats as downloaded. The description, name, icon and seekbar are then filled
     * from that row. The row replaces downLoadFileInfor, so later play calls use its local
     * requestURL. Returns whether such a row was found.
     */
    private boolean getDownLoadInfor(String knowledgeId) {
        WhereBuilder b = WhereBuilder.b("knowledgeId", "=", knowledgeId);
        DownLoadFileInfor dInfo = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, b);
        if (dInfo != null && "2".equals(dInfo.getType())) {
            if (!BaseUtil.isnull(dInfo.getAudioDescription()))
                auto_webview_gldwebview.loadDataWithBaseURL(null, getHtmlData(dInfo.getAudioDescription()), "text/html", "utf-8", null);
            auto_tv_name.setText(dInfo.getKnowledgeName());
            auto_tv_down.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.course_icon_downloaded, 0, 0, 0);
            setSeekbarInfor(dInfo.getKnowledgeId(), dInfo.getTotleTime());
            downLoadFileInfor = dInfo;
            return true;
        }
        return false;
    }

    /**
     * Values are in seconds. The saved position is restored only if it lies strictly inside the
     * track. For example, a stored 90 with a total of 300 sets progress 90, while a stored 0
     * leaves the bar where it is. Both labels are set either way.
     */
    private void setSeekbarInfor(String knowledgeId, int totleTime) {
        //设置Seekbar 信息
        int savedSecond = PrefUtils.getInt("knowledgeId_" + knowledgeId, 0, mContext);
        auto_seekbar.setMax(totleTime);
        if (savedSecond > 0 && savedSecond < totleTime)
            auto_seekbar.setProgress(savedSecond);
        auto_tv_position.setText(BaseUtil.formatSecond(savedSecond));
        auto_tv_duration.setText(BaseUtil.formatSecond(totleTime));
    }

    /**
     * Reads the common extras, shows the loading dialog, then builds downLoadFileInfor by the path
     * that matches pageType.
     */
    public void getExtra() {
        Log.d(TAG, getIntent().getExtras().toString());
        pageType = getIntent().getStringExtra("pageType");
        isTask = getIntent().getBooleanExtra("isTask", false);
        if (isTask)
            taskPostion = getIntent().getIntExtra("taskPostion", -1);
        //nowCourseTime 不为空 就增加记录这个知识点的学习时间
        nowCourseTime = getIntent().getStringExtra("nowCourseTime");
        String knowledgeId = getIntent().getStringExtra("knowledgeId");
        //处理各种类型的跳转数据
        Knowledge knowledge = (Knowledge) getIntent().getSerializableExtra("knowledge");
        Task task = (Task) getIntent().getSerializableExtra("task");
        showProgressDialog("加载中");
        switch (pageType) {
            case "1":  //课程点击
                setAudioExtraKnowdgeInfor(knowledge);
                break;
            case "2":  //任务点击
                setAudioExtraTaskInfor(task);
                break;
            case "3":  //推送通知
                setAudioArryInfor();
                break;
            case "4":  //课程下载
                // A downloaded item opened from the download list needs nothing more, so the
                // method returns before the course timer would be created.
                if (getDownLoadInfor(knowledgeId)) {
                    cancelProgressDialog();
                    return;
                }
                break;
            default:
                cancelProgressDialog();
                break;
        }
        // A course timer exists only when a course session start time was passed in, or was set by
        // the push path.
        if (!BaseUtil.isnull(nowCourseTime)) {
            //记录学习时间
            courseTimerUtil = new TimerUtil(0, "courseTimerUtil");
        }
    }

    /**
     * 推送过来的arryString
     */
    private void setAudioArryInfor() {
        String arryString = getIntent().getStringExtra("arryString");
        if (BaseUtil.isnull(arryString)) {
            cancelProgressDialog();
            return;
        }
        Knowledge knowledge = new Knowledge();
        try {
            JSONArray array = new JSONArray(arryString);
            if (array.length() >= 6) {
                String courseId = array.optString(0, "");
                if (!BaseUtil.isnull(courseId)) {   //插入Course数据中插入记录
                    // A push opens a new study session. A TimerRecord is saved with the current
                    // time as its start, and nowCourseTime keeps that time so the later updates
                    // and the commit can find the row.
                    nowCourseTime = BaseUtil.getNowData(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    TimerRecord timerRecord = new TimerRecord(courseId, nowCourseTime, 0, "0");
                    TimerRecordDbHelper.getInstance().save(timerRecord); //插入数据
                }
                String ticket = array.optString(5, "");
                // The ticket is stored app-wide here, before onCreate sends getAudioInfor, which
                // reads it.
                APPAplication.getInstance().setTicket(ticket);
                String coursename = array.optString(1, "");
                JSONObject chapterJsonObj = BaseUtil.isnull(array.optString(2, "")) ? null : new JSONObject(array.optString(2, ""));
                JSONObject sectonJsonObj = BaseUtil.isnull(array.optString(3, "")) ? null : new JSONObject(array.optString(3, ""));
                JSONObject konwJsonObj = BaseUtil.isnull(array.optString(4, "")) ? null : new JSONObject(array.optString(4, ""));
                knowledge.setCourseid(courseId);
                knowledge.setCoursename(coursename);
                // Levels are applied from outer to inner. Each one present sets the type and the
                // parent fields and passes the current path and its own id to setIdFullPath, so
                // the deepest level present decides the final type.
                if (chapterJsonObj != null) {
                    knowledge.setCapterid(chapterJsonObj.optString("id", ""));
                    knowledge.setCapterName(chapterJsonObj.optString("name", ""));
                    knowledge.setIdFullPath(knowledge.getIdFullPath(), knowledge.getCapterid());
                    knowledge.setParentName(knowledge.getCapterName());
                    knowledge.setType("CHAPTER");
                    knowledge.setParentId(knowledge.getCapterid());
                }
                if (sectonJsonObj != null) {
                    knowledge.setSectionid(sectonJsonObj.optString("id", ""));
                    knowledge.setSectionName(sectonJsonObj.optString("name", ""));
                    knowledge.setIdFullPath(knowledge.getIdFullPath(), knowledge.getSectionid());
                    knowledge.setType("SECTION");
                    knowledge.setParentName(knowledge.getSectionName());
                    knowledge.setParentId(knowledge.getSectionid());
                }
                if (konwJsonObj != null) {
                    knowledge.setName(konwJsonObj.optString("name", ""));
                    knowledge.setKnowledgeid(konwJsonObj.optString("id", ""));
                    knowledge.setId(konwJsonObj.optString("id", ""));
                    knowledge.setType("KNOWLEDGE");
                    knowledge.setIdFullPath(knowledge.getIdFullPath(), knowledge.getKnowledgeid());
                }
            }
            setAudioExtraKnowdgeInfor(knowledge);
        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
    }

    /**
     * 根据任务信息构建下载信息
     *
     * @param task
     */
    private void setAudioExtraTaskInfor(Task task) {
        if (task == null || BaseUtil.isnull(task.getSysOldId())) {
            cancelProgressDialog();
            return;
        }
        String fileFix = FileUtils.getSDPath();
        downLoadFileInfor = new DownLoadFileInfor(task.getRealCourseid(), "", task.getCourseid(), "",
                task.getCoursename(), task.getSysOldId(), "",
                task.getRealCourseName(), fileFix + "/CourseFiles/"
                + task.getRealCourseid() + "/" + task.getId() + "/" + task.getCourseid(), "", "",
                "", task.getLocalurl(), 0, "1", "4", 0, "mp3", 0,
                "", "", "", "", "", "", task.getWeikeId(), task.getWeikename(), "", "", task.getBelongToSystem());
        auto_tv_name.setText(downLoadFileInfor.getKnowledgeName());

    }

    /**
     * Builds the download description from a Knowledge, with the local path SD path +
     * /CourseFiles/ + course id + / + knowledge id field. The title falls back to the weike name
     * when the built type is empty.
     */
    private void setAudioExtraKnowdgeInfor(Knowledge knowledge) {
        if (knowledge == null || BaseUtil.isnull(knowledge.getKnowledgeid())) {
            cancelProgressDialog();
            return;
        }
        String fileFix = FileUtils.getSDPath();
        downLoadFileInfor = new DownLoadFileInfor(knowledge.getCourseid(), knowledge.getCapterid(), knowledge.getKnowledgeid(), "",
                knowledge.getName(), knowledge.getKnowledgeid(), "", knowledge.getCoursename(), fileFix + "/CourseFiles/" + knowledge.getCourseid() + "/" + knowledge.getId(), "", "",
                "", knowledge.getImgUrl(), 0, "1", "4", 0, "mp3", 0, knowledge.getSectionid(), knowledge.getParentId(), knowledge.getCapterName(),
                knowledge.getSectionName(), knowledge.getParentName(), "", knowledge.getWeikeid(), knowledge.getWeikename(), knowledge.getIdFullPath(), "", "1");
        if (BaseUtil.isnull(downLoadFileInfor.getType())) {
            auto_tv_name.setText(downLoadFileInfor.getWeikeName());
        } else {
            auto_tv_name.setText(downLoadFileInfor.getKnowledgeName());
        }
    }

    /**
     * 下载完成后更新下载状态
     *
     * @param event
     */
    public void onEventMainThread(BaseEvent event) {
        LogUtils.e(TAG, this.toString());
        if (event == null) {
            return;
        }
        if (event.getType() == 13) {
            if (downLoadFileInfor == null) {
                return;
            }
            if (event.getObject() == null) {
                return;
            }
            if (!(event.getObject() instanceof String)) {
                return;
            }
            String knowledgeId = (String) event.getObject();
            if (!knowledgeId.equals(downLoadFileInfor.getKnowledgeId())) {
                return;
            }
            WhereBuilder b = WhereBuilder.b("knowledgeId", "=", downLoadFileInfor.getKnowledgeId());
            WhereBuilder b1 = WhereBuilder.b("type", "=", "2");
            // Both conditions must hold, so only a finished download row of this knowledge point
            // is loaded.
            b = b.and(b1);
            downLoadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, b);
            if (downLoadFileInfor == null) {
                return;
            }
            auto_tv_down.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.course_icon_downloaded, 0, 0, 0);
            //重新设置数据
            setSeekbarInfor(downLoadFileInfor.getKnowledgeId(), downLoadFileInfor.getTotleTime());
        }
    }


    @Override
    protected void onStop() {
        // Stops sound when the screen is hidden, and also switches the icon and rotation to
        // paused.
        pause();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        //记录播放到指定的位置
        if (mPlayer != null) {
            // The position is stored in whole seconds under "knowledgeId_" + id, the key
            // setSeekbarInfor reads; for example, 125400 ms is stored as 125. It is skipped once
            // playback has reached the end, so a finished track keeps whatever was stored earlier.
            long duration = mPlayer.getDuration();  //总时间
            long currentPosition = mPlayer.getCurrentPosition();
            if (duration > 0 && currentPosition < duration && downLoadFileInfor != null && !BaseUtil.isnull(downLoadFileInfor.getKnowledgeId())) {
                PrefUtils.putInt("knowledgeId_" + downLoadFileInfor.getKnowledgeId(), (int) currentPosition / 1000, this);
            }
            // Releasing also cancels the progress Timer, so its task stops reading the player.
            releasePlayer();
        }
        //如果还在计时
        if (courseTimerUtil != null) {
            courseTimerUtil.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        //推送页面退出时提交学习时间
        if ("3".equals(pageType) && !BaseUtil.isnull(nowCourseTime)) {
            commitLastStudyTimes();
        }
    }

    /**
     * findview
     */
    private void bindViews() {
        tv_top_header = findViewById(R.id.tv_top_header);
        tv_top_back = findViewById(R.id.tv_top_back);
        tv_top_title = findViewById(R.id.tv_top_title);
        auto_img_icon = findViewById(R.id.auto_img_icon);
        auto_img_icon_mongolia = findViewById(R.id.auto_img_icon_mongolia);
        auto_img_icon.setCornerRadius(100);
        auto_img_icon_mongolia.setCornerRadius(100);
        auto_img_play = findViewById(R.id.auto_img_play);
        // The R.id.tag tag holds the drawable now shown on the play button. playOrPause reads it
        // as the play state: audio_pause means currently paused.
        auto_img_play.setTag(R.id.tag, R.drawable.audio_pause);
        auto_tv_name = findViewById(R.id.auto_tv_name);
        auto_tv_position = findViewById(R.id.auto_tv_position);
        auto_seekbar = findViewById(R.id.auto_seekbar);
        auto_tv_duration = findViewById(R.id.auto_tv_duration);
        auto_tv_share = findViewById(R.id.auto_tv_share);
        auto_tv_down = findViewById(R.id.auto_tv_down);
        auto_tv_favarate = findViewById(R.id.auto_tv_favarate);
        auto_tv_content_name = findViewById(R.id.auto_tv_content_name);
        auto_webview_gldwebview = findViewById(R.id.auto_webview_gldwebview);

    }

    /**
     * Handles both requests made with this activity as listener. An audio-info reply goes to
     * initData. A favourite reply is not parsed: a non-empty response counts as success, and the
     * new state is taken from the "deleted" value that was sent.
     */
    @Override
    public void callBackForServerSuccess(final BaseNobackData baseNobackData) {
        cancelProgressDialog();
        switch (baseNobackData.getBaseHttpInformation()) {
            case GET_AUDIO_INFO:
                JSONObject jsonObject = baseNobackData.getJsonObject();
                if (jsonObject == null) {
                    ToastNoRepeatUtil.showToast(mContext, "加载失败");
                    return;
                }
                initData(jsonObject);
                break;
            case ADD_MOVE_COLLECTION:
                String response = baseNobackData.getResponse();
                //需要解析一下是否成功
                if (BaseUtil.isnull(response))
                    return;
                if (mContext == null)
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A sent deleted of "1" means the item was removed, so collected becomes
                        // "0" and the outline icon shows; otherwise collected becomes "1".
                        ToastNoRepeatUtil.showToast(AudioActivity.this, "1".equals(baseNobackData.getParms().get("deleted")) ? "取消收藏" : "收藏成功，可在“我的”页面查看");
                        audio.setCollected("1".equals(baseNobackData.getParms().get("deleted")) ? "0" : "1");
                        auto_tv_favarate.setCompoundDrawablesRelativeWithIntrinsicBounds("0".equals(audio.getCollected()) ? R.drawable.curriculum_audio_collection : R.drawable.course_favarate_sel, 0, 0, 0);
                    }
                });
                break;
        }
    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        // The base class handles the failure; no extra step is taken for the audio request.
        super.callBackForServerFailed(baseNobackData, baseResult);
        switch (baseNobackData.getBaseHttpInformation()) {
            case GET_AUDIO_INFO:

                break;
        }
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataFailed(baseNobackData, baseResult);
        switch (baseNobackData.getBaseHttpInformation()) {
            case GET_AUDIO_INFO:

                break;
        }
    }

    /**
     * The object is exposed to the page as jsObj. The script from getHtmlData calls showBigImage
     * when an image is tapped. Android runs JavascriptInterface methods on a background thread, so
     * the popup is built through runOnUiThread.
     */
    private Object getHtmlObject() {
        return new Object() {
            //对应html的js中的jsObj.showBigImage 根据图片url去做查询大图的操作
            @JavascriptInterface
            public void showBigImage(final String imageUrl) {
                if (mContext != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLargeImageView = new ShowLargeImageView(AudioActivity.this, findViewById(R.id.audio_ln_root));
                            showLargeImageView.setImageURL(imageUrl);
                            showLargeImageView.show();
                        }
                    });
                }
            }
        };
    }


    // 音频公共数据部分
    private void getAudioInfor(String id) {
        BaseHttpInformation information = BaseHttpInformation.GET_AUDIO_INFO;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("gusertype", "ROLE_STUDENT");
        params.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(information, params, this);
    }


    /**
     * 设置监听
     */
    private void setListner() {
        //设置tv_top_title值
        tv_top_title.setText("知识点详情");
        //设置webview参数
        auto_webview_gldwebview.setCach(this);
        auto_seekbar.setTag(false);
        auto_seekbar.setTag(R.id.auto_seekbar, false);
        tv_top_back.setOnClickListener(this);
        auto_img_play.setOnClickListener(this);
        auto_img_play.setTag(false);
        auto_tv_share.setOnClickListener(this);
        auto_tv_down.setOnClickListener(this);
        auto_tv_favarate.setOnClickListener(this);
        // The name "jsObj" must match window.jsObj in the script built by getHtmlData, or image
        // taps do nothing.
        auto_webview_gldwebview.addJavascriptInterface(getHtmlObject(), "jsObj");

        auto_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While playing, the Timer keeps the label current. Otherwise the label follows
                // the dragged progress, so a user can choose a start point before playing.
                if (mPlayer == null || !mPlayer.isPlaying()) {
                    auto_tv_position.setText(BaseUtil.formatSecond(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in seconds, so 42 seeks to 42000 ms. When the player is not playing,
                // no seek happens and the new progress waits for initPlayer, which reads it as the
                // resume point.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen. A task that played to the end reports isComplete and its
        // list position back to the caller with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelProgressDialog();
            if (isTask && isComplte) {
                Intent intent = getIntent();
                intent.putExtra("isComplete", isComplte);
                intent.putExtra("taskPostion", taskPostion);
                setResult(RESULT_OK, intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_top_back) {   //返回
            // The event is passed as null; onKeyDown only reads the key code on this path.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else if (v == auto_img_play) {
            // Play needs a source: a downloaded row (type "2") with a local request URL, or
            // otherwise server audio with a download URL.
            if (FastClick.isFastClick())
                return;
            if (audio == null && downLoadFileInfor == null)
                return;
            if ("2".equals(downLoadFileInfor.getType()) && BaseUtil.isnull(downLoadFileInfor.getRequestURL()))
                return;
            if (!"2".equals(downLoadFileInfor.getType()) && (audio == null || BaseUtil.isnull(audio.getAudioDownloadUrl())))
                return;
            playOrPause();
        } else if (v == auto_tv_down) {
            // A row of type "2" is already downloaded. A DownloadManager task with the same file
            // path means a download is running.
            if (downLoadFileInfor != null && "2".equals(downLoadFileInfor.getType())) {  //下载过了
                ToastNoRepeatUtil.showToast(this, "该音频已经下载完成");
                return;
            }
            if ((downLoadFileInfor != null && "2".equals(downLoadFileInfor.getType())
                    && "1".equals(downLoadFileInfor.getState())) || (downLoadFileInfor != null && DownloadManager.getInstance().getSDownLoadTaskByFileDirPath(downLoadFileInfor.getFilePath()) != null)) {
                ToastNoRepeatUtil.showToast(this, "您已经正在下载该音频");
                return;
            }
            if (!BaseUtil.isConnect(APPAplication.getInstance())) {
                ToastNoRepeatUtil.showToast(mContext, "请检查网络");
                return;
            }
            if (audio == null || downLoadFileInfor == null)
                return;
            if (BaseUtil.isnull(audio.getAudioDownloadUrl()))
                return;
            // The manager enforces a limit on parallel downloads; the message gives the limit as
            // five.
            if (DownloadManager.getInstance().isTASKFullFile(downLoadFileInfor.getRequestURL())) {
                ToastNoRepeatUtil.showToast(mContext, "亲，最多只能同时下载5个咯~");
                return;
            }
            //再设置url并保存信息
            downLoadFileInfor.setVideoFileURL(audio.getAudioDownloadUrl());
            downLoadFileInfor.setRequestPlistURL(audio.getAudioDownloadUrl());
            downLoadFileInfor.setTotleTime(audio.getWeikeDuration());
            downLoadFileInfor.setAudioDescription(audio.getAudioDescription());
            DownInforDbHelper.getInstance().saveOrUpdate(downLoadFileInfor);
            if (NetUtils.isConnectedAndNotWifiNet(mContext)) {
                ToastNoRepeatUtil.showToast(APPAplication.getInstance(), "你正在使用手机流量下载视频");
            } else {
                ToastNoRepeatUtil.showToast(mContext, "开始下载");
            }
            DownloadManager.getInstance().downloadFile(audio.getAudioDownloadUrl(), downLoadFileInfor.getFilePath());  //下载音频
        } else if (v == auto_tv_share) {
            //分享
            if (dialogShare == null) {
                dialogShare = new DialogShare(this);
            }
            // The callbacks are set again on each click; the share choices only show a toast.
            dialogShare.setOnOrperaSelect(new DialogShare.OnOrperaSelect() {
                @Override
                public void onWeixinClick() {
                    ToastNoRepeatUtil.showToast(AudioActivity.this, "微信分享");
                }

                @Override
                public void onPlaybillClick() {

                }

                @Override
                public void onWeixinFavarteClick() {
                    ToastNoRepeatUtil.showToast(AudioActivity.this, "微信朋友圈分享");
                }

                @Override
                public void onQQClick() {
                    ToastNoRepeatUtil.showToast(AudioActivity.this, "qq分享");
                }
            });
            dialogShare.show();
        } else if (v == auto_tv_favarate) {
            // Favouriting needs the server audio, because its collected flag decides whether the
            // request adds or removes.
            if (this.audio == null)
                return;
            if (BaseUtil.isnull(downLoadFileInfor.getKnowledgeId()))
                return;
            operaFavarate();
        }
    }

    //增加或者删除知识点界面
    private void operaFavarate() {
        BaseHttpInformation information = BaseHttpInformation.ADD_MOVE_COLLECTION;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ticket", APPAplication.getInstance().getTicket());
        params.put("knowledgeId", downLoadFileInfor.getKnowledgeId());
        params.put("deleted", "0".equals(audio.getCollected()) ? "0" : "1");
        NetManager.getInstanse().requestDataObject(information, params, this);
    }

    /**
     * 请求网络后，初始化内容
     */
    private void initData(final JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.optJSONObject("data") == null)
            return;
        audio = new Audio(jsonObject.optJSONObject("data"));
        if (BaseUtil.isnull(audio.getAudioDownloadUrl()))
            return;
        if (mContext != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downLoadFileInfor != null && !"2".equals(downLoadFileInfor.getType()))
                        setSeekbarInfor(downLoadFileInfor.getKnowledgeId(), audio.getWeikeDuration());
                    if (!BaseUtil.isnull(audio.getAudioDescription())) {
                        auto_webview_gldwebview.loadDataWithBaseURL(null, getHtmlData(audio.getAudioDescription()), "text/html", "utf-8", null);
                    }
                    auto_tv_duration.setText(BaseUtil.formatSecond(audio.getWeikeDuration()));
                    auto_tv_favarate.setCompoundDrawablesRelativeWithIntrinsicBounds("0".equals(audio.getCollected()) ? R.drawable.curriculum_audio_collection : R.drawable.course_favarate_sel, 0, 0, 0);
                }
            });
        }
    }

    /**
     * 加载 Html标签的处理
     *
     * @param Html
     * @return
     */
    private String getHtmlData(String Html) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                "initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; " +
                "height:auto;}</style></head><body>");   //设置适应屏幕
        stringBuffer.append(Html);
        stringBuffer.append("<script>" +
                "for(var i=0;i<document.getElementsByTagName('img').length;i++)" +
                "{" +
                "document.getElementsByTagName('img')[i].addEventListener('click',function(event){" +
                "window.jsObj.showBigImage(event.target.src)})" +
                "}" +
                "</script>");
        stringBuffer.append("</body></html>");
        return stringBuffer.toString();
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        if (mPlayer != null)
            mPlayer.release();
        if (playerTimerTask != null)
            playerTimerTask.cancel();
        if (playerTimer != null)
            playerTimer.cancel();
        playerTimerTask = null;
        playerTimer = null;
    }

    private void initPlayer() {
        String urlStr = "";
        if (downLoadFileInfor != null && "2".equals(downLoadFileInfor.getType())) {
            urlStr = downLoadFileInfor.getRequestURL();
        } else if (audio != null) {
            urlStr = audio.getAudioDownloadUrl();
        }
        if (BaseUtil.isnull(urlStr))
            return;
        if (urlStr.contains("http://127.0.0.1:8088")) {
            ToastNoRepeatUtil.showToast(mContext, "播放已缓存音频");
        }
        urlStr = urlStr.replace("http://127.0.0.1:8088", "");
        // Only one player exists at a time; a previous one is released before a new one is built.
        if (mPlayer != null) {
            releasePlayer();
        }
        mPlayer = new DMPlayer(mContext);

        mDmPlayListener = new DMPlayListener() {

            /**
             * 视频信息改变时触发
             *
             * @param timeline
             * @param reason
             */
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                LogUtils.e(TAG, "onPrepared " + mPlayer.getCurrentPosition());

                //需要seek到的int值
                if (Math.abs(lastSeekPosition - mPlayer.getCurrentPosition() / 1000l) > 1) {
                    mPlayer.seekTo(lastSeekPosition * 1000l);
                }
                startTimerProgress();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                //播放结束
                if (playbackState == Player.STATE_ENDED) {
                    isComplte = true;
                    if (mContext != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downLoadFileInfor != null && "2".equals(downLoadFileInfor.getType())) {
                                    auto_tv_position.setText(BaseUtil.formatSecond(downLoadFileInfor.getTotleTime()));
                                    auto_seekbar.setProgress(downLoadFileInfor.getTotleTime());
                                } else {
                                    auto_tv_position.setText(BaseUtil.formatSecond(audio.getWeikeDuration()));
                                    auto_seekbar.setProgress(audio.getWeikeDuration());
                                }
                                auto_img_play.setImageResource(R.drawable.audio_pause);
                                auto_img_play.setTag(R.id.tag, R.drawable.audio_pause);
                                pauseRotate();
                            }
                        });

                    }
                }

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LogUtils.e(TAG, "onError");
                pauseRotate();
            }
        };
        mPlayer.addListener(mDmPlayListener);
        mPlayer.setUrl(urlStr);
        // The resume point is captured from the seekbar, which holds the restored or dragged
        // progress, before play starts and the timeline callback reads it.
        lastSeekPosition = auto_seekbar.getProgress();
        mPlayer.play();
    }

    /**
     * 定时刷新播放进度
     */
    private void startTimerProgress() {
        if (playerTimer != null) {
            playerTimer.cancel();
            playerTimer = null;
        }
        if (playerTimerTask != null) {
            playerTimerTask.cancel();
            playerTimerTask = null;
        }
        playerTimer = new Timer();
        playerTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mContext == null)
                    return;
                runOnUiThread(new Runnable() {  //在主线程中操作数据改变
                    @Override
                    public void run() {
                        try {
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                long currentPosition = mPlayer.getCurrentPosition();
                                auto_seekbar.setProgress((int) currentPosition / 1000);
                                auto_tv_position.setText(BaseUtil.formatSecond((int) (currentPosition / 1000l)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        playerTimer.schedule(playerTimerTask, 0, 1000);
    }

    /**
     * Starts or resumes the player and marks the button as playing through both the image and the
     * tag.
     */
    private void play() {
        if (mPlayer != null) {
            mPlayer.play();
        }
        auto_img_play.setImageResource(R.drawable.audio_play);
        auto_img_play.setTag(R.id.tag, R.drawable.audio_play);
        startRotate();
    }

    /**
     * Pauses the player and stores audio_pause in the tag, so the next tap plays again.
     */
    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        auto_img_play.setImageResource(R.drawable.audio_pause);
        auto_img_play.setTag(R.id.tag, R.drawable.audio_pause);
        pauseRotate();
    }

    /**
     * The first tap builds the player, and initPlayer already calls play on it. The tag still
     * reads paused, so play() runs next and updates the icon and starts the rotation.
     */
    private void playOrPause() {
        if (mPlayer == null) {
            initPlayer();
        }
        if ((int) auto_img_play.getTag(R.id.tag) == R.drawable.audio_pause) {
            if (audioTimerUtil != null && !audioTimerUtil.isRunning()) { //当是在暂停状态的时候
            }
            play();
        } else {
            pause();
        }
    }

    /**
     * Each pause of the screen stops the course timer and adds its reading to the session's
     * TimerRecord; onResume restarts the timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!BaseUtil.isnull(nowCourseTime)) {
            if (courseTimerUtil != null) {
                courseTimerUtil.pause();  //暂停的时候记录本次的学习进度
                saveStudyTime();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!BaseUtil.isnull(nowCourseTime)) {
            if (courseTimerUtil != null) {
                courseTimerUtil.restart();
            }
        }
    }

    /**
     * 暂停自旋转
     */
    private void pauseRotate() {
        if (rotate == null)
            return;
        if (rotate.isRunning()) {
            rotate.pause();
        }
    }

    /**
     * 开启动画
     */
    private void startRotate() {
        if (rotate == null) {
            rotate = ObjectAnimator.ofFloat(auto_img_icon, "rotation", 0f, 360f);
            rotate.setDuration(20000);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(ObjectAnimator.INFINITE);
            rotate.setRepeatMode(ObjectAnimator.RESTART);
            rotate.start();
            return;
        }
        rotate.resume();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //记录每个知识点的学习时间

    /**
     * 知识点     *
     */
    public void startKnowledgeStudyTime() {
        if ("1".equals(pageType) && downLoadFileInfor != null && "1".equals(pageType)) {
            audioTimerUtil = new TimerUtil(0, "audioTimerUtil");
            WhereBuilder b = WhereBuilder.b("knowledgeId", "=", downLoadFileInfor.getKnowledgeId());
            TimerRecord record = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, b);
            if (record == null) {
                nowAudioTime = BaseUtil.getNowData(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                TimerRecord timerRecord = new TimerRecord("1", downLoadFileInfor.getCapterId(), nowAudioTime, audioTimerUtil.getTime(), downLoadFileInfor.getKnowledgeId(), downLoadFileInfor.getWeikeid());
                TimerRecordDbHelper.getInstance().save(timerRecord);
                LogUtils.e(TAG, "start_TimerRecord-----" + timerRecord.toString());
            } else {
                //否则就是重启这个计时器
                nowAudioTime = record.getStudyStartTime();
            }
        }
    }

    /**
     * pause
     */
    public void pauseKnowledgeStudyTime() {
        if (audioTimerUtil != null && "1".equals(pageType)) {
            audioTimerUtil.pause();
            LogUtils.e(TAG, "暂停-----");
        }
    }

    /**
     * 从新开始
     */
    public void resumeKnowledgeStudyTime() {
        if (audioTimerUtil != null && "1".equals(pageType)) {
            audioTimerUtil.restart();
            LogUtils.e(TAG, "重新开始计时-----");
        }
    }

    /**
     * destory
     */
    public void destroyKnowledgeStudyTime() {
        int time = 0;
        if (audioTimerUtil != null && "1".equals(pageType) && !BaseUtil.isnull(nowAudioTime)) {
            time = audioTimerUtil.getTime();
            audioTimerUtil.destroy();
            WhereBuilder b = WhereBuilder.b("studyStartTime", "=", nowAudioTime);
            TimerRecord record = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, b);
            if (record != null) {
                record.setStudyTime(record.getStudyTime() + time);
                TimerRecordDbHelper.getInstance().updateData(record, "studyTime");
            }
        }
        if (courseTimerUtil != null && "1".equals(pageType) && !BaseUtil.isnull(nowCourseTime)) {
            time = courseTimerUtil.getTime();
            WhereBuilder b = WhereBuilder.b("studyStartTime", "=", nowCourseTime);
            TimerRecord record = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, b);
            if (record != null) {
                record.setStudyTime(record.getStudyTime() + time);
                TimerRecordDbHelper.getInstance().updateData(record, "studyTime");
            }
        }
    }

    /**
     * Adds the course timer's current reading to the session row. For example, a stored 120 plus a
     * reading of 30 updates studyTime to 150. Nothing happens without a timer, a start time, or a
     * matching row.
     */
    private void saveStudyTime() {
        if (courseTimerUtil == null)
            return;
        int time = courseTimerUtil.getTime();
        if (BaseUtil.isnull(nowCourseTime))
            return;
        WhereBuilder b = WhereBuilder.b("studyStartTime", "=", nowCourseTime);
        TimerRecord record = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, b);
        if (record == null)
            return;
        record.setStudyTime(record.getStudyTime() + time);
        TimerRecordDbHelper.getInstance().updateData(record, "studyTime");

    }

    /**
     * 提交最后的学习时间数据
     */
    public void commitLastStudyTimes() {
        List<TimerRecord> modelList = TimerRecordDbHelper.getInstance().findDataNoCondition(TimerRecord.class);
        if (modelList != null && modelList.size() >= 0) {
            JSONArray jsonArray = new JSONArray();
            for (TimerRecord course : modelList) {
                if (course.getStudyTime() <= 1) {
                    WhereBuilder b = WhereBuilder.b("id", "=", course.getId());
                    TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, b);
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("courseId", course.getCourseId());
                    jsonObject.put("knowledgeId", course.getKnowledgeId());
                    jsonObject.put("weikeId", course.getWeikeId());
                    jsonObject.put("studyTime", course.getStudyTime());
                    jsonObject.put("studyStartTime", course.getStudyStartTime());
                    jsonObject.put("type", course.getType());
                    jsonObject.put("id", course.getId());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG, "jsonArray = " + jsonArray);
            if (jsonArray.length() == 0)
                return;
            BaseHttpInformation information = BaseHttpInformation.COURSE_STUDY;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ticket", APPAplication.getInstance().getTicket());
            params.put("records", jsonArray.toString());
            NetManager.getInstanse().requestDataObject(information, params, new BaseNetTaskExecuteListener() {
                @Override
                public void callBackForServerSuccess(BaseNobackData baseNobackData) {
                    // After a reply whose success is not "false", the records are read back from
                    // the sent parameters and their ids are joined with OR, for example id=3 OR
                    // id=7. Only rows that were actually sent are deleted, so rows saved during
                    // the request stay.
                    String records = baseNobackData.getParms().get("records");
                    try {
                        String response = baseNobackData.getResponse();
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.optString("success", "false");
                        if ("false".equals(success))
                            return;
                        JSONArray jsonArray = new JSONArray(records);
                        WhereBuilder where = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                if (where == null) {
                                    where = WhereBuilder.b("id", "=", jsonObject.optString("id"));
                                } else {
                                    where = where.or(WhereBuilder.b("id", "=", jsonObject.optString("id")));
                                }
                            }
                        }
                        //批量删除数据
                        TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, where);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
