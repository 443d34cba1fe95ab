/*
 * Plays the resources of one task: a player area on top and a two-page pager below holding a task
 * list fragment and a question list fragment. The task fragment drives the activity through an
 * OnTaskStateListener that calls onPlayOrLook, initPlayInfor and MakeStartDown. A playback address
 * comes from a completed local download record, then from the address cached on the Task, then
 * from a network request; the request's callback plays the address only if that task is still
 * current. Play position is saved per user and task at pause, error, end, switch and destroy.
 * Study time goes into TimerRecord rows that are submitted on destroy, and started downloads are
 * counted on a badge.
 */
package io.dcloud.H57C6F73B.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import io.dcloud.H57C6F73B.BaseFragmentActivity;
import io.dcloud.H57C6F73B.BaseHttpInformation;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.XActivityManager;
import io.dcloud.H57C6F73B.been.Audio;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.been.Task;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.exo.DMPlayListener;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.exo.SimpleMediaControllerEXO;
import io.dcloud.H57C6F73B.fragment.TaskFragment;
import io.dcloud.H57C6F73B.fragment.TaskQuestionListFragment;
import io.dcloud.H57C6F73B.http.BaseNetTaskExecuteListener;
import io.dcloud.H57C6F73B.http.BaseNobackData;
import io.dcloud.H57C6F73B.http.NetManager;
import io.dcloud.H57C6F73B.http.NetStateChangeReceiver;
import io.dcloud.H57C6F73B.http.NetworkType;
import io.dcloud.H57C6F73B.popWindow.SpeedPopWindow;
import io.dcloud.H57C6F73B.popWindow.VoicePopWindow;
import io.dcloud.H57C6F73B.result.BaseResult;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.CustomDialog;
import io.dcloud.H57C6F73B.utils.FileUtils;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.NetWorkUtils;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.ScreenSwitchUtils;
import io.dcloud.H57C6F73B.utils.SeekBarPostionUtil;
import io.dcloud.H57C6F73B.utils.SystemBarTintManager;
import io.dcloud.H57C6F73B.utils.TimerUtil;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
import io.dcloud.H57C6F73B.utils.ToastUtils;
import io.dcloud.H57C6F73B.view.SoftKeyboardFixerForFullscreen;
import io.dcloud.H57C6F73B.widget.ClarityPopWindow;
import io.dcloud.H57C6F73B.widget.DensityUtil;
import io.dcloud.H57C6F73B.x5video.APPAplication;
import io.dcloud.H57C6F73B.x5video.x5webview;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 任务视频播放
 */
public class CourseInforTaskActivity extends BaseFragmentActivity implements View.OnClickListener, SimpleMediaControllerEXO.VideoTimerListner {
    /**
     * Address currently chosen for playback. Empty means nothing is resolved yet, and a play tap
     * then calls initPlayVideoInfor instead of playing. changeOtherVideo compares new addresses
     * against it, so the same address twice does not reload the player.
     */
    private String videoUrl = "";
    private DMPlayer mPlayer = null;
    private SimpleMediaControllerEXO mediaController = null;
    private ImageView ibtn_screen_control;
    private ImageView back;
    /**
     * Static and volatile, so every instance shares them; the gesture listener and the runnable
     * posted from the hide timer read them. changeTosmallFull and changeToBigFull set
     * isFullScreen.
     */
    public static volatile boolean isFullScreen;
    /**
     * In locked fullscreen, tracks whether the lock icon is showing. onDown flips it and the
     * five-second hide clears it.
     */
    public static volatile boolean lockState = true;
    private RelativeLayout mViewHolder = null;
    private TabLayout task_infor_tabLayout;
    private FrameLayout task_infor_fm;
    private TextView clarity;
    private TextView rl_fullscreen_speed, rl_fullscreen_voice, rl_fullscreen_focus;
    private LoudnessEnhancer loudnessEnhancer;
    private float loudnessEnhancerVoice = 1.0f;//当前音量增益倍数
    private SpeedPopWindow speedPopWindow;
    /**
     * The choices offered by the speed and volume pop windows. The chosen float goes to
     * mPlayer.setSpeed or to setVoice.
     */
    private Float[] speeds = new Float[]{0.8f, 1.0f, 1.2f, 1.5f};
    private Float[] voices = new Float[]{1.0f, 2.0f, 3.0f};
    private VoicePopWindow voicePopWindow;
    private ScreenSwitchUtils screenSwitchUtils;
    private TextView brightnessTxt;
    private TextView volumeTxt;
    private TextView fastForwardTxt;
    private TextView fastForwardTarget;
    private TextView fastForwardAll;
    /**
     * Set from the lock icon. While true, onScroll does nothing, rotation following is stopped,
     * and in fullscreen a touch only toggles the lock icon.
     */
    public static volatile boolean isLock;
    /**
     * -1 means no baseline volume for the current gesture yet. newPosition uses -1 for no pending
     * seek target (in seconds). ACTION_UP resets both.
     */
    private int volume = -1;
    private int newPosition = -1;
    private LinearLayout brightnessBox, fastForwardBox;
    private LinearLayout volumeBox;
    private ViewPager webview_rg_viewpager;
    private ImageView playImg;
    private ImageView lockImg;
    private TextView titleTxt;
    private AudioManager audioManager;
    private int mMaxVolume;
    private int playerWidth;
    private ClarityPopWindow popWindow;
    private ImageView volumeIcon;
    private TextView redPoint;
    /**
     * Set by the task fragment through setTaskState. showTecherSetting combines it with the task
     * status to decide whether seeking is limited.
     */
    private boolean notFastForward;//是否不允许快进
    private TaskPagerAdapter contentAdapter;//列表viewpager
    private List<String> tabIndicators = new ArrayList<>();
    private RelativeLayout root;
    private RelativeLayout header,view_holder1;
    private RelativeLayout headerLy;
    private RelativeLayout mRoot;
    private ImageView tv_top_share;//分享
    private ImageView downloadImg;//下载
    private TimerUtil courseTimerUtil;//这是计算整课时间的
    private LinearLayout reload;
    private TextView task_infor_tv_count;//用于显示正在缓存的个数
    private TaskFragment taskFragment; //任务列表
    private TaskQuestionListFragment questionFragment; //提问页面
    private JSONObject mJsonObject; //存储json格式的课程信息
    private String coursename = "";//课程名称
    private Task task;
    private ImageView btn_play_ly;//小播放键
    private ProgressBar player_buffering;
    private SurfaceView surfaceview;
    private boolean isNext;//非wifi状态下播放的选择
    private String[] permissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.MODIFY_PHONE_STATE};//需要的权限
    /**
     * handle
     */
    private Handler handler = new Handler();
    private Timer barTimer;
    private SystemBarTintManager tintManager;
    private CustomDialog customDialog;
    private boolean isNotWifi;//是不是非wifi状态
    private int currentItem = 0;//当前分辨率下标
    /**
     * Kept in milliseconds and stored in preferences under the key userid + "_" + task id.
     * changeOtherVideo reads it back from there before seeking.
     */
    private int videoPosition = 0;//当前播放位置 单位毫秒
    private String sendData;
    private String extendData;
    private float brightness = -1;
    /**
     * True until the first playback or until a task is picked. While it is true, changeOtherVideo
     * loads an address without starting it.
     */
    private boolean isFrist = true;
    /**
     * Read in onResume to choose between playPlayer and pausePlayer for a video task that is not
     * playing.
     */
    private boolean isPlaying = false;//回到前台时是否继续播放
    /**
     * Created with the activity on the main thread. It carries message 3 (a download was started)
     * and posted toasts, and onDestroy clears and nulls it.
     */
    private Handler mHandler = new MyHandle();
    /**
     * Value shown on task_infor_tv_count. onResume rebuilds it from the database, message 3 adds
     * one, and addnowDownloadNum(-1) removes one when a download id leaves undownloadidList.
     */
    private int nowDownloadNum = 0;
    private String taskName = "";//当前任务名称
    /**
     * True when seeking is limited: the teacher forbids fast forward, the task is not "over" and
     * it is not submitted. It drives mediaController.setTask, the seek bar drag ceiling and the
     * gesture seek clamp.
     */
    private boolean isTask;//任务观看ProcessView
    private String courseId = "";
    private String taskid;//当前任务的id
    private String nowCourseTime = "";
    /**
     * Holds knowledge ids (task.getCourseid()) of downloads in progress. Download methods add an
     * id only when it is absent, so one download is counted once on the badge.
     */
    private CopyOnWriteArrayList<String> undownloadidList = new CopyOnWriteArrayList<>();//正在下载的任务id
    private TaskFragment.OnTaskStateListener onTaskStateListener;
    /**
     * Set true in onResume and false in onPause. changeOtherVideo autoplays only while this is
     * true.
     */
    private boolean isFront = false;//当前activity是否在前面
    /**
     * Times study of the current knowledge point. videoPlay creates a fresh one and
     * destroyKnowledgeStudyTime adds its time to that point's TimerRecord row.
     */
    private TimerUtil knowledgeTimerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before the content view is set.
        this.setTranslucentStatus();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskinfor);
        XActivityManager.finishOtherActivitySame(this);
        SoftKeyboardFixerForFullscreen.assistActivity(this);
        NetStateChangeReceiver.registerReceiver(this);

        // init reads the intent extras that initData parses later. initUI finds the views that
        // initPlayer and setListener wire up, so these calls keep this order.
        init();
        initUI();
        initPlayer();
        setListener();

        initContent();
        initTab();
//        将数据传递给Fragment
        taskFragment = new TaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sendData", sendData);
        taskFragment.setArguments(bundle);

//        将数据传递给Fragment
        questionFragment = new TaskQuestionListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("sendData", sendData);
        questionFragment.setArguments(bundle1);

        // Runs after both fragments exist, because the pager adapter returns these fields and
        // initData attaches the task listener only when taskFragment is non-null.
        initData();
        // Depends on taskid, which initData parses from sendData.
        commitTaskLog();
    }

    /**
     * Called from the task fragment's listener to show a task without stopping the current player
     * or saving its position, unlike onPlayOrLook. The task is stored even when mContext is null;
     * the UI update runs on the UI thread. A non-video type clears videoUrl and shows
     * view_holder1. A video type resolves its address through initPlayVideoInfor.
     */
    public void initPlayInfor(Task task) {
        this.task = task;
        if (mContext == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTaskType();
                if (!"VIDEO".equals(CourseInforTaskActivity.this.task.getWeiketype())) {
                    videoUrl = "";
                    titleTxt.setText("");
                    view_holder1.setVisibility(View.VISIBLE);
                } else {
                    view_holder1.setVisibility(View.GONE);
                    titleTxt.setText(CourseInforTaskActivity.this.task.getCoursename());
                    // 从本地数据库读取是否下载
                    initPlayVideoInfor(CourseInforTaskActivity.this.task);
                }
            }
        });

    }


    /**
     * 根据任务状态和老师设置决定是否允许快进
     */
    private void showTecherSetting() {
        // Example: notFastForward true, status "doing", not submitted gives isTask true and a
        // toast. Status "over" or a submitted plan gives false. If notFastForward is false, isTask
        // is false whatever the status.
        isTask = true;
        if ("over".equals(task.getTaskStatus()) || task.isPlanissubmit()) {
            //任务已结束或已提交
            isTask = false;
        }
        isTask = notFastForward ? isTask : false;
        if (mediaController != null) {
            mediaController.setTask(isTask);
        }
        if (isTask) {
            //如果不支持快进   显示老师设置任务
            ToastNoRepeatUtil.showToast(mContext, "你的老师设置任务不允许快进");
        }
    }


    /**
     * 监听EventBus  课程下载删除等事件
     *
     * @param event
     */
    public void onEventMainThread(final BaseEvent event) {
        // EventBus calls this on the main thread for each posted BaseEvent. Types 8 and 12 can
        // switch a cached local playback of the current task back to resolving its address. Types
        // 7, 13 and 11 take a knowledge id off the in-progress list and lower the badge; 7 and 13
        // also reload the current task's address.
        LogUtils.e(TAG, toString());
        if (event == null) {
            return;
        }

        if (event.getType() == 8 || event.getType() == 12) {
            if (task != null && !BaseUtil.isnull(videoUrl)) {
                //如果是在播放本地视频,应该马上切换成网络视频
                if (videoUrl.contains("127.0.0.1")) {
                    if (event.getObject() == null) {
                        return;
                    }
                    if (event.getObject() instanceof String) {
                        String id = (String) event.getObject();
                        if (!id.equals(task.getRealCourseid())) {
                            return;
                        }
                        if (event.getType() == 12) {
                            if (event.getObject1() instanceof String) {
                                String id1 = (String) event.getObject1();
                                if (!id1.contains(task.getCourseid())) {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        // The position is saved before reloading, so the address that
                        // initPlayVideoInfor resolves resumes from the same preference key in
                        // changeOtherVideo.
                        if (mPlayer != null && mPlayer.isPlaying() && "VIDEO".equals(task.getWeiketype())) {
                            videoPosition = (int) mPlayer.getCurrentPosition();
                            PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), videoPosition, mContext);
                            SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), videoPosition, this);
                        }
                        initPlayVideoInfor(task);
                    }
                }
            }
            return;
        }

        // The knowledge id may come as an EventObjct or as a plain String. Anything else leaves it
        // empty and the event is ignored.
        if (event.getType() == 7 || event.getType() == 13) {
            if (event.getObject() == null) {
                return;
            }
            String knowledgeId = "";
            if (event.getObject() instanceof EventObjct) {
                EventObjct object = (EventObjct) event.getObject();
                knowledgeId = object.getKnowledgeId();
            }
            if (event.getObject() instanceof String) {
                knowledgeId = (String) event.getObject();
            }
            if (BaseUtil.isnull(knowledgeId)) {
                return;
            }
            if (undownloadidList == null) {
                undownloadidList = new CopyOnWriteArrayList<>();
            }
            // remove returns true only if the id was present, so a repeated event for the same id
            // lowers the badge once.
            if (undownloadidList.contains(knowledgeId)) {
                //移出正在下载的列表
                if (undownloadidList.remove(knowledgeId)) {
                    //减掉正在下载的任务
                    addnowDownloadNum(-1);
                }
            }
            // For the current task, the position is saved and the address is resolved again, so a
            // changed download record for this knowledge point is picked up.
            if (task != null && task.getCourseid().equals(knowledgeId)) {
                if (mPlayer != null && mPlayer.isPlaying() && "VIDEO".equals(task.getWeiketype())) {
                    videoPosition = (int) mPlayer.getCurrentPosition();
                    PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), videoPosition, this);

                }
                initPlayVideoInfor(task);
            }
            return;
        }

        if (event.getType() == 11) {
            if (event.getObject() == null) {
                return;
            }
            if (event.getObject() instanceof EventObjct) {
                EventObjct object = (EventObjct) event.getObject();
                if (BaseUtil.isnull(object.getKnowledgeId())) {
                    return;
                }
                // A null list is replaced and the method returns. An empty list has nothing to
                // remove, so the badge stays as it is.
                if (undownloadidList == null) {
                    undownloadidList = new CopyOnWriteArrayList<>();
                    return;
                }
                if (undownloadidList.contains(object.getKnowledgeId())) {
                    if (undownloadidList.remove(object.getKnowledgeId())) {
                        //减掉正在下载的任务
                        addnowDownloadNum(-1);
                    }
                }
            }
        }

    }

    /**
     * Switches to a task picked in the list. isFrist is cleared first, so once the new address
     * resolves, changeOtherVideo starts it at once when the activity is in front.
     */
    public void onPlayOrLook(Task task) {
        isFrist = false;
        // 判断当前是不是在播视频
        if (mPlayer == null) {
            return;
        }
        //同一个任务正在播放时，不去重新设置播放源。直接返回
        if (task == this.task && mPlayer != null && mPlayer.isPlaying()) {
            return;
        }
        if (mPlayer != null && mPlayer.getCurrentMediaPlayer() != null) {
            videoPosition = (int) mPlayer.getCurrentPosition();
            // The position is saved only when it lies strictly inside the video and playback has
            // not ended. For example, 30000 of 600000 ms is stored; 0, or 600000 after the end, is
            // not.
            if (this.task != null && mPlayer.getPlaybackState() != Player.STATE_ENDED
                    && mPlayer.getDuration() > 0 && videoPosition > 0 && videoPosition < mPlayer.getDuration()) {
                PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + this.task.getId(), videoPosition, this);
                SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, this.task.getId(), videoPosition, this);
            }
            // Playback of the old task stops before this.task is replaced, since the saves above
            // use the old task's id.
            mPlayer.stopPlayback();
        }
        destroyKnowledgeStudyTime(); // the old point's seconds go to its own row before it is replaced
        this.task = task;
        titleTxt.setText("");
        setTaskType();
        if (!"VIDEO".equals(this.task.getWeiketype())) {
            view_holder1.setVisibility(View.VISIBLE);
            videoUrl = "";
        }else {
            titleTxt.setText(task.getCoursename());
            view_holder1.setVisibility(View.GONE);
            // A video task without a weike id stops here without requesting an address.
            if (BaseUtil.isnull(task.getWeikeId())) {
                return;
            }
            // Clearing videoUrl makes changeOtherVideo treat the resolved address as new, even
            // when it equals the previous one, so the player that was just stopped loads it again.
            videoUrl = "";
            initPlayVideoInfor(task);
        }
    }

    private void init() {
        // Paired with unregister in onDestroy. onEventMainThread receives the download events.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, permissions, 1001);
        }
        //窗口使用半透明像素格式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Cached network state and the stored "isNext" consent to play on mobile data.
        // showMobileNetHit and onNetChange read both again before using them.
        isNotWifi = NetUtils.isConnectedAndNotWifiNet(this);
        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        // sendData is the task JSON that initData parses and the fragments receive. extendData is
        // only read here.
        sendData = getIntent().getStringExtra("sendData");
        extendData = getIntent().getStringExtra("extendData");

    }

    private void setListener() {
        ibtn_screen_control.setOnClickListener(this);
        back.setOnClickListener(this);
        clarity.setOnClickListener(this);
        lockImg.setOnClickListener(this);
        playImg.setOnClickListener(this);
        downloadImg.setOnClickListener(this);
        btn_play_ly.setOnClickListener(this);
        reload.setOnClickListener(this);
        webview_rg_viewpager.setOnPageChangeListener(new PageChangeListener());
        tv_top_share.setOnClickListener(this);
        rl_fullscreen_speed.setOnClickListener(this);
        rl_fullscreen_voice.setOnClickListener(this);
    }


    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setStatusBarColor(int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    /**
     * Creates tintManager lazily, because setStatusBarColor may never have run.
     */
    public void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }
            tintManager.setStatusBarTintEnabled(false);
        }
    }

    private void initUI() {
        screenSwitchUtils = ScreenSwitchUtils.init(this);//设置屏幕方向切换
        // Screen width in pixels. onScroll reads it again at each gesture start to split the
        // screen into a brightness half and a volume half.
        playerWidth = getResources().getDisplayMetrics().widthPixels;
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Maximum music-stream volume, used by onVolumeSlide to turn a slide fraction into a
        // volume step.
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //播放控制器
        mViewHolder = findViewById(R.id.view_holder);
        mediaController = findViewById(R.id.media_controller_bar);
        // Starts with seeking limited until showTecherSetting or the fragment's setTaskState
        // decides.
        mediaController.setTask(true);
        mediaController.setTimerListner(this);
        mRoot = findViewById(R.id.root);
        root = findViewById(R.id.tv_top_root);
        header = findViewById(R.id.tv_top_header);
        headerLy = findViewById(R.id.tv_top_header_ly);
        view_holder1 = findViewById(R.id.view_holder1);
        task_infor_fm = findViewById(R.id.task_infor_fm);
        task_infor_tabLayout = findViewById(R.id.task_infor_tabLayout);
        // These controls sit inside the controller's own layout, so they are looked up on
        // mediaController.
        clarity = mediaController.findViewById(R.id.rl_fullscreen_clarity);
        rl_fullscreen_focus = mediaController.findViewById(R.id.rl_fullscreen_focus);
        rl_fullscreen_speed = mediaController.findViewById(R.id.rl_fullscreen_speed);
        rl_fullscreen_voice = mediaController.findViewById(R.id.rl_fullscreen_voice);
        ibtn_screen_control = mediaController.findViewById(R.id.ibtn_screen_control);
        btn_play_ly = mediaController.findViewById(R.id.btn_play_ly);//小播放键
        back = findViewById(R.id.tv_top_back);
        brightnessTxt = findViewById(R.id.app_video_brightness);
        volumeTxt = findViewById(R.id.app_video_volume);
        fastForwardTxt = findViewById(R.id.app_video_fastForward);
        fastForwardTarget = findViewById(R.id.app_video_fastForward_target);
        fastForwardAll = findViewById(R.id.app_video_fastForward_all);
        titleTxt = findViewById(R.id.tv_top_title);
        volumeIcon = findViewById(R.id.app_video_volume_icon);
        redPoint = findViewById(R.id.tv_top_red_point);
        task_infor_tv_count = findViewById(R.id.task_infor_tv_count);
        playImg = findViewById(R.id.tv_top_play);//顶部播放暂停icon
        lockImg = findViewById(R.id.tv_top_lock);
        downloadImg = findViewById(R.id.tv_top_download);
        brightnessBox = findViewById(R.id.app_video_brightness_box);
        reload = findViewById(R.id.tv_top_reload);
        volumeBox = findViewById(R.id.app_video_volume_box);
        fastForwardBox = findViewById(R.id.app_video_fastForward_box);
        tv_top_share = findViewById(R.id.tv_top_share);
        // Speed, volume gain, clarity and lock are fullscreen controls. changeToBigFull shows them
        // and changeTosmallFull hides them.
        rl_fullscreen_speed.setVisibility(View.GONE);
        rl_fullscreen_voice.setVisibility(View.GONE);
        clarity.setVisibility(View.GONE);
        lockImg.setVisibility(View.GONE);
        playImg.setVisibility(View.VISIBLE);
        webview_rg_viewpager = findViewById(R.id.webview_rg_viewpager);
        // The pager has two pages, so a limit of 4 keeps both fragments alive while switching.
        webview_rg_viewpager.setOffscreenPageLimit(4);
        player_buffering = findViewById(R.id.player_buffering);
        surfaceview = findViewById(R.id.surfaceview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {//返回键
            // Back in fullscreen returns to the portrait layout instead of leaving. The on-screen
            // back icon calls this with a null event, which this branch does not read.
            case KeyEvent.KEYCODE_BACK: {
                cancelProgressDialog();
                if (isFullScreen) {
                    changeTosmallFull();// 切换到小屏播放
                    screenSwitchUtils.toggleScreen();// 旋转屏幕
                } else {
                    screenSwitchUtils.stop();
                    this.finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData baseNobackData) {
        super.callBackForServerSuccess(baseNobackData);
        // Each result is tagged by request type and carries the Task passed as the request object.
        // The "isdown" parameter tells download requests ("1") from playback requests ("2"), as
        // sent by getMuUrl and getMp4.
        switch (baseNobackData.getBaseHttpInformation()) {
            case GET_AUDIO_INFO: {
                Task task = (Task) baseNobackData.getObject();
                JSONObject jsonObject = baseNobackData.getJsonObject();
                if (jsonObject != null && task != null) {
                    // Audio is downloaded only when the response carries a download URL. Otherwise
                    // the requested task is reported as failed.
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        Audio audio = new Audio(data);
                        if (!BaseUtil.isnull(audio.getAudioDownloadUrl())) {
                            downloadAudioFile(task, audio);
                            return;
                        }
                    }
                }
                if (task != null) {
                    notifyFailed(task);
                }
                break;
            }
            case GET_VIDEO_PATH: {
                cancelProgressDialog();
                JSONObject jsonobject = baseNobackData.getJsonObject();
                // Download request for a system video: the m3u8url from "data" is stored on the
                // task and the HLS download starts.
                if ("1".equals(baseNobackData.getParms().get("isdown"))) {
                    Task nowdownloadTask = (Task) baseNobackData.getObject();
                    if (nowdownloadTask == null || jsonobject.optJSONObject("data") == null || BaseUtil.isnull(jsonobject.optJSONObject("data").optString("m3u8url"))) {
                        notifyFailed(nowdownloadTask);
                        return;
                    }
                    nowdownloadTask.setRequestPlistURL(jsonobject.optJSONObject("data").optString("m3u8url"));
                    downloadHLSFiles(nowdownloadTask);//开始下载
                    return;
                }
                if (jsonobject.optJSONObject("data") == null || BaseUtil.isnull(jsonobject.optJSONObject("data").optString("m3u8url"))) {
                    return;
                }
                // Playback request: the address is read from data.m3u8url. A missing data object
                // or an empty address ends here with nothing played.
                final String videoUrl = jsonobject.optJSONObject("data").optString("m3u8url");
                final Task asked = (Task) baseNobackData.getObject();
                if (asked == null) {
                    return;
                }
                // The playback address is stored on the task it was asked for, and the player
                // switches to it on the UI thread if that task is still the current one.
                asked.setRequestPlistURL(videoUrl);
                if (mContext == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have picked another task while the request was in flight.
                        // For example, task A is requested and the user switches to B; A's answer
                        // is stored on A, but the player stays on B.
                        if (asked != CourseInforTaskActivity.this.task) {
                            return;
                        }
                        titleTxt.setText(CourseInforTaskActivity.this.task.getCoursename());
                        if (taskFragment != null) {
                            taskFragment.setVideoRequestUrl(CourseInforTaskActivity.this.task);
                        }
                        changeOtherVideo(videoUrl);
                    }
                });

                break;
            }
            case GET_COURSE_FILE_ADDRESS: {
                // This request type returns the address as the whole response body, not inside
                // JSON.
                final String response = baseNobackData.getResponse();
                cancelProgressDialog();
                if ("1".equals(baseNobackData.getParms().get("isdown"))) {
                    Task nowdownloadTask = (Task) baseNobackData.getObject();
                    if (nowdownloadTask == null || BaseUtil.isnull(response)) {
                        notifyFailed(nowdownloadTask);
                        return;
                    }
                    // Download request: the body becomes the task's address and downloadFile
                    // stores it under ROOTFILENAME.
                    nowdownloadTask.setRequestPlistURL(response);
                    downloadFile(nowdownloadTask);//开始下载
                    return;
                }
                if (BaseUtil.isnull(response)) {
                    return;
                }
                final Task asked = (Task) baseNobackData.getObject();
                if (asked == null) {
                    return;
                }
                asked.setRequestPlistURL(response);
                if (mContext == null) {
                    return;
                }
                // An address ending in "mp3" is kept on the task but not handed to the player.
                if (response.endsWith("mp3")) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != CourseInforTaskActivity.this.task) {
                            return;
                        }
                        titleTxt.setText(CourseInforTaskActivity.this.task.getCoursename());
                        if (taskFragment != null) {
                            taskFragment.setVideoRequestUrl(CourseInforTaskActivity.this.task);
                        }
                        changeOtherVideo(response);
                    }
                });
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForServerFailed(baseNobackData, baseResult);
        switch (baseNobackData.getBaseHttpInformation()) {
            case GET_AUDIO_INFO: {
                Task task = (Task) baseNobackData.getObject();
                if (task != null) {
                    notifyFailed(task);
                }
                break;
            }
            case GET_VIDEO_PATH:
            case GET_COURSE_FILE_ADDRESS:
                if ("1".equals(baseNobackData.getParms().get("isdown"))) {
                    // Failed download requests are reported on their own task. A failed playback
                    // request for the current task only clears videoUrl, so the next play tap asks again.
                    Task nowdownloadTask = (Task) baseNobackData.getObject();
                    if (nowdownloadTask != null) {
                        notifyFailed(nowdownloadTask);
                    }
                } else if (baseNobackData.getObject() == this.task) {
                    videoUrl = "";
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataFailed(baseNobackData, baseResult);
        callBackForServerFailed(baseNobackData, baseResult);
    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData baseNobackData, BaseResult baseResult) {
        super.callBackForGetDataNoNet(baseNobackData, baseResult);
        callBackForServerFailed(baseNobackData, baseResult);
    }

    /**
     * Does nothing when taskFragment is null. The toast and the fragment update go through
     * runOnUiThread, so callers on any thread can use it.
     */
    private void notifyFailed(final Task task) {
        if (taskFragment != null) {
            if (mContext == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(mContext, "下载失败");
                    taskFragment.notifyFail(task);
                }
            });

        }
    }

    /**
     * The resource type is stored as the play icon's tag. onClick reads it to ignore play taps on
     * non-video tasks.
     */
    private void setTaskType() {
        header.setVisibility(View.VISIBLE);
        if (playImg != null) {
            playImg.setTag(task.getWeiketype());
            setPlayImgSourse();
        }
    }

    /**
     * 设置视频初始化
     */
    private void initPlayVideoInfor(final Task task) {
        // Resolution order: a download record for this knowledge id with type "2" (finished, per
        // the comment below) and a request URL; then the address already cached on the task; then
        // a request with isdown "2". The request is GET_VIDEO_PATH when getBelongToSystem() is
        // "1", otherwise GET_COURSE_FILE_ADDRESS.
        WhereBuilder whereBuilder = WhereBuilder.b("knowledgeId", "=", task.getCourseid());
        DownLoadFileInfor downloadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder);
        if (downloadFileInfor != null) {
            if ("2".equals(downloadFileInfor.getType())) {
                //下载完成
                String requestPlistURL = downloadFileInfor.getRequestURL();
                if (!BaseUtil.isnull(requestPlistURL)) {
                    changeOtherVideo(requestPlistURL);
                    return;
                } else {
                    //非正常进度的数据(删除...)
                    DownInforDbHelper.getInstance().deleteData(downloadFileInfor);
                    String filepath = downloadFileInfor.getFilePath();
                    File file = new File(filepath);
                    if (file.exists()) {
                        String dir = filepath.substring(0, filepath.lastIndexOf("/"));
                        FileUtils.deleteFile(new File(dir), false);
                    }
                    // The fragment refreshes that entry only when the record has a course id.
                    if (!BaseUtil.isnull(downloadFileInfor.getCourseId()) && taskFragment != null) {
                        taskFragment.refreshErroDownloadInfor(task);
                    }
                }
            }
        }
        // Callbacks cache addresses on the Task with setRequestPlistURL, so a task played before
        // needs no new request.
        if (!BaseUtil.isnull(task.getRequestPlistURL())) {
            changeOtherVideo(task.getRequestPlistURL());
        } else {
            if ("1".equals(task.getBelongToSystem())) {
                getMuUrl(task.getWeikeId(), "2", task);
            } else {
                getMp4(task.getWeikeId(), "2", this.task);
            }

        }

    }


    /**
     * Does nothing when the address equals videoUrl, so repeated callbacks with the same address
     * do not restart playback. On a change it restores the saved position for the current task
     * (default 0) and loads the address.
     */
    private void changeOtherVideo(String tmpVideoUrl) {
        LogUtils.i(TAG, "视频地址变化前：" + videoUrl + "\n视频地址变化后：" + tmpVideoUrl);
        if (!tmpVideoUrl.equals(videoUrl)) {
            videoUrl = tmpVideoUrl;
            // Clarity applies to video URLs and is shown only in fullscreen.
            if (BaseUtil.isVideoURL(tmpVideoUrl) && isFullScreen) {
                clarity.setVisibility(View.VISIBLE);
            } else {
                clarity.setVisibility(View.GONE);
            }
            reload.setVisibility(View.GONE);
            clarity.setText("自动");
            if (task != null) {
                videoPosition = PrefUtils.getInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), 0, this);
            }
            if (isFrist || !isFront) {
                //第一次加载或不在前台时不自动播放
                startPlayVideo(false);
                isFrist = false;
            } else {
                startPlayVideo(true);
            }
        }
    }

    /**
     * Loads videoUrl into the player only when it differs from the player's current address. It
     * applies the teacher setting, saved position and drag ceiling, then plays only when
     * immediatelyplay is true. Called again with the same address, it skips the load and only
     * plays.
     */
    private void startPlayVideo(boolean immediatelyplay) {
        Log.d(TAG, "startPlayVideo immediatelyplay = " + immediatelyplay);
        if (mPlayer != null && !BaseUtil.isnull(videoUrl)) {
            if (!videoUrl.equals(mPlayer.getVideoUrl())) {
                showTecherSetting();
                mPlayer.setBufferingLoadEnable(true);
                mPlayer.setUrl(videoUrl);
                // The seek happens before play, so playback begins at the saved point rather than
                // at zero.
                mPlayer.seekTo(videoPosition);
                mediaController.setProgress(videoPosition);
            // For limited tasks the drag ceiling is the recorded furthest position for this task
            // and knowledge point. Otherwise -1 removes the ceiling.
            if (isTask) {
                mediaController.forceSetSeekBarMaxDragPrecent(SeekBarPostionUtil.getTaskKnowStudyMaxDragePostion(taskid, task.getId(), this));
            } else {
                mediaController.setSeekBarMaxDragPrecent(-1);
            }
            }
            if (!immediatelyplay) {
                return;
            }
            // A local address means a cached copy is playing, and the user is told so.
            if (videoUrl.contains("127.0.0.1")) {
                ToastNoRepeatUtil.showToast(this, "播放缓存的视频~");
            }
            playPlayer();
        }
    }

    /**
     * Parses sendData. The course name gets "(任务)" appended, so "Math" becomes "Math(任务)". The
     * ticket and user id go to the application object, where request parameters and preference
     * keys read them.
     */
    private void initData() {
        task_infor_fm.setVisibility(View.VISIBLE);
        contentAdapter = new TaskPagerAdapter(getSupportFragmentManager());
        webview_rg_viewpager.setAdapter(contentAdapter);
        try {
            mJsonObject = new JSONObject(sendData);
            if (mJsonObject != null) {
                coursename = mJsonObject.optString("coursename", "");
                coursename += "(任务)";
                taskName = mJsonObject.optString("taskname", "");
                // getString throws when ticket or userid is absent. The catch then leaves courseId
                // empty, so the method returns before the course timer starts or the fragment
                // listener is attached.
                APPAplication.getInstance().setTicket(mJsonObject.getString("ticket"));
                APPAplication.getInstance().setUserid(mJsonObject.getString("userid"));
                courseId = mJsonObject.optString("tasklessionid", "");
                taskid = mJsonObject.optString("taskid", "");
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BaseUtil.isnull(courseId)) {
            return;
        }
        // Starts the whole-course timer and saves its TimerRecord row, keyed by the start time.
        startCourseStudyTime(courseId);
        // The only path from the task fragment back into this activity: seek limit, download,
        // switching task and showing task info.
        onTaskStateListener = new TaskFragment.OnTaskStateListener() {
            @Override
            public void setTaskState(boolean isnotFastForward) {
                // Sets isTask from the teacher setting alone. showTecherSetting adds the status
                // check at the next address load.
                notFastForward = isnotFastForward;
                isTask = notFastForward;
                mediaController.setTask(notFastForward);
            }

            @Override
            public void MakeStartDown(Task task) {
                CourseInforTaskActivity.this.MakeStartDown(task);
            }

            @Override
            public void onPlayOrLook(Task mTask) {
                CourseInforTaskActivity.this.onPlayOrLook(mTask);
            }

            @Override
            public void initPlayInfor(Task mTask) {
                CourseInforTaskActivity.this.initPlayInfor(mTask);
            }
        };

        if (taskFragment != null) {
            taskFragment.setOnTaskStateListener(onTaskStateListener);
        }

    }

    /**
     * Each call releases the previous enhancer and builds a new one on the player's current audio
     * session, because STATE_READY calls this again for each newly loaded video. LoudnessEnhancer
     * gain is in millibels, so 2.0 gives 1000 mB and 3.0 gives 1500 mB; 1.0 disables it. Failures
     * are printed and leave no enhancer.
     */
    private void setVoice(float voiceLevel) {
        loudnessEnhancerVoice = voiceLevel;
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (mPlayer != null) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(mPlayer.getCurrentMediaPlayer().getAudioSessionId());
                if (loudnessEnhancer != null) {
                    if (voiceLevel != 1.0f) {
                        loudnessEnhancer.setTargetGain((int) (voiceLevel * 500));
                        loudnessEnhancer.setEnabled(true);
                    } else {
                        if (loudnessEnhancer.getEnabled()) {
                            loudnessEnhancer.setEnabled(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == rl_fullscreen_voice) {
            // The volume pop window is built once and reused. Its choice updates the label and
            // calls setVoice.
            if (voicePopWindow == null) {
                voicePopWindow = new VoicePopWindow(this, voices, new VoicePopWindow.VoiceOnclickListner() {
                    @Override
                    public void onClick(String voiceTimes, float voiceLevel) {
                        rl_fullscreen_voice.setText(voiceTimes);
                        setVoice(voiceLevel);
                    }
                });
            }
            voicePopWindow.showPopupWindow(mRoot);
            return;
        }
        if (v == ibtn_screen_control) {//全屏
            if (mediaController == null) {
                return;
            }
            // Fullscreen toggles only for a local copy or once the controller knows the available
            // resolutions, which is after a stream has loaded.
            if (!videoUrl.contains("127.0.0.1") && mediaController.getAvailableResolution() == null) {
                return;
            }
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }
            // Rotation is toggled only while ScreenSwitchUtils is registered, which a lock stops.
            if (screenSwitchUtils.getRegistered()) {
                screenSwitchUtils.toggleScreen();// 旋转屏幕
            }
            return;
        }

        if (v == rl_fullscreen_speed) {
            if (speedPopWindow == null) {
                speedPopWindow = new SpeedPopWindow(this, speeds, new SpeedPopWindow.speedOnclickListner() {
                    @Override
                    public void onClick(String speedTimes, float speedLevel) {
                        if (mPlayer == null) {
                            return;
                        }
                        rl_fullscreen_speed.setText(speedTimes);
                        mPlayer.setSpeed(speedLevel);
                    }
                });
            }
            speedPopWindow.showPopupWindow(mRoot);
            return;
        }

        if (v == rl_fullscreen_focus) {
            //聚焦
            return;
        }

        if (v == back) {//页面回退
            // Routed through onKeyDown so the icon and the hardware back key behave the same.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
            return;
        }

        if (v == clarity) {
            if (mediaController == null || mediaController.getAvailableResolution() == null) {
                return;
            }
            // A new clarity window is built on each tap from the controller's resolution list.
            popWindow = new ClarityPopWindow(this, mediaController.getAvailableResolution(), new ClarityPopWindow.ClarityCallBack() {
                @Override
                public void clarityInfo(String resolution, int currentItem1) {
                    clarity.setText(resolution);
                    if (mPlayer != null) {
                        // If the saved position is within 1 ms of the duration, it and the drag
                        // record are reset to 0 before the track changes. For example, duration
                        // 600000 and videoPosition 599999 reset; 300000 does not.
                        if (task != null && mPlayer.getCurrentPosition() > 0 && Math.abs(mPlayer.getDuration() - videoPosition) <= 1) {
                            videoPosition = 0;
                            PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), videoPosition, CourseInforTaskActivity.this);
                            SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), videoPosition, CourseInforTaskActivity.this);
                        }
                        mPlayer.updateVideoTrack(currentItem1);
                        // The chosen track index is stored under "clarity", and STATE_READY
                        // applies it to later http videos.
                        PrefUtils.putInt("clarity", currentItem1, CourseInforTaskActivity.this);
                    }

                }
            });
            // -1 marks no current item when there is no player.
            popWindow.setCurrentItem(mPlayer == null ? -1 : mPlayer.getVideoTrack());
            popWindow.showPopupWindow(mRoot);
            return;

        }
        // Locking hides the bars and stops rotation following. Unlocking shows the bars and starts
        // rotation again.
        if (v == lockImg) {
            if (!isLock) {
                isLock = true;
                lockImg.setImageResource(R.drawable.video_lock);
                hideScreenbar();
                screenSwitchUtils.stop();
            } else {
                isLock = false;
                lockImg.setImageResource(R.drawable.video_unlock);
                showScreenbar();
                screenSwitchUtils.start(this);
            }
            return;
        }

        if (v == playImg || v == btn_play_ly) {
            /*点击播放事件(两块播放按钮干的事一样)*/
            String type = (String) playImg.getTag();
            // An untagged icon or a "VIDEO" tag goes on; other resource types ignore the tap.
            if (!BaseUtil.isnull(type) && !"VIDEO".equals(type)) {
                return;
            }
            if (mPlayer != null && task != null) {
                // On mobile data without consent this pauses, shows the prompt and ends the tap.
                if (showMobileNetHit()) {
                    return;
                }
                // No address yet: resolve it first. changeOtherVideo then starts it only if
                // isFrist is already false and the activity is in front.
                if (BaseUtil.isnull(videoUrl)) {
                    initPlayVideoInfor(task);
                    return;
                }
                if (!mPlayer.isPlaying()) {
                    if (isFrist) {
                        isFrist = false;
                    }
                    startPlayVideo(true);
                } else {
                    pausePlayer();
                }
            }
            return;
        }
        if (v == downloadImg) {
            startActivity(new Intent(this, MyDownLoadCourseListActivity.class));

            return;
        }


    }

    private int getCurrentItem() {
        // Maps the APN type from NetWorkUtils: 1 gives 0, 2 gives 1, any other value gives 2.
        switch (NetWorkUtils.getAPNType(this)) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return 2;
        }
    }

    private void tryToPlayOther(String url) {
        // The position is captured into videoPosition before stopPlayback. The teacher setting is
        // applied again before the new address loads.
        videoPosition = (int) mPlayer.getCurrentPosition();
        LogUtils.i(TAG, "getCurrentPosition+" + videoPosition);
        mPlayer.stopPlayback();
        showTecherSetting();
        mPlayer.setUrl(url);
        playPlayer();

    }

    /**
     * Portrait layout: the player area is 202 dp tall and the header has a 20 dp top margin.
     * Fullscreen-only controls are hidden, any clarity window is dismissed, the lock is cleared
     * and rotation following restarts.
     */
    private void changeTosmallFull() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ibtn_screen_control.setImageResource(R.drawable.task_video_amplification);
        clarity.setVisibility(View.GONE);
        lockImg.setVisibility(View.GONE);
        rl_fullscreen_speed.setVisibility(View.GONE);
        rl_fullscreen_voice.setVisibility(View.GONE);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 202));
        params.setMargins(0, 0, 0, 0);
        mRoot.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen = false;
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
        params2.setMargins(0, DensityUtil.dip2px(this, 20), 0, 0);
        headerLy.setLayoutParams(params2);
        hideOuterAfterFiveSeconds();
        lockImg.setImageResource(R.drawable.video_unlock);
        isLock = false;
        screenSwitchUtils.start(this);
    }

    /**
     * Landscape layout: the player fills its parent and the header loses its top margin. Lock,
     * speed and volume controls appear; clarity appears only for a video URL.
     */
    private void changeToBigFull() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ibtn_screen_control.setImageResource(R.drawable.task_video_reduction);
        lockImg.setVisibility(View.VISIBLE);
        rl_fullscreen_speed.setVisibility(View.VISIBLE);
        rl_fullscreen_voice.setVisibility(View.VISIBLE);
        if (BaseUtil.isVideoURL(videoUrl)) {
            clarity.setVisibility(View.VISIBLE);
        }


        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        mRoot.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFullScreen = true;
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
        params2.setMargins(0, 0, 0, 0);
        headerLy.setLayoutParams(params2);
        hideOuterAfterFiveSeconds();
    }

    /**
     * Works only for video tasks. Any pending timer is cancelled first, so one hide is pending at
     * a time. The Timer thread posts the view changes through the controller's main-thread
     * handler. In fullscreen it also hides the lock icon and clears lockState, so the next touch
     * shows the icon again. onDown cancels this timer.
     */
    private void hideOuterAfterFiveSeconds() {
        if (task == null) {
            return;
        }
        if (!"VIDEO".equals(task.getWeiketype())) {
            return;
        }
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        barTimer = new Timer();
        barTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mediaController != null) {
                    mediaController.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideScreenbar();
                            if (isFullScreen) {
                                lockState = false;
                                lockImg.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }
        }, 5000);
    }

    private void initPlayer() {
        // The player is built once. Its controller routes play through checkNetAndShow for the
        // mobile-data prompt and pause through pausePlayer, and it stores seek targets
        // (milliseconds) into videoPosition.
        if (mPlayer == null) {
            mPlayer = new DMPlayer(this);
            mediaController.setMediaPlayer(mPlayer);
            mediaController.setPlayBtn(playImg);
            mediaController.setPlayer_buffering(player_buffering);
            mediaController.setOnPlayerInterface(new SimpleMediaControllerEXO.OnPlayerInterface() {
                @Override
                public void onPlay() {
                    checkNetAndShow(true);
                }

                @Override
                public void onPause() {
                    pausePlayer();
                }

                @Override
                public void seekto(long precent) {

                    videoPosition = (int) precent;
                    if (mPlayer != null) {
                        mPlayer.seekTo(precent);
                    }
                }
            });
            mPlayer.setSurfaceView(surfaceview);
            mPlayer.addListener(new DMPlayListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    Log.e(TAG, "---playbackState = " + playbackState);
                    // On STATE_READY the auto-hide restarts, rotation following starts unless
                    // locked, and the touch listener is attached, so gestures work only after a
                    // video first becomes ready. The volume gain is re-applied to the new audio
                    // session.
                    if (playbackState == Player.STATE_READY) {
                        hideOuterAfterFiveSeconds();
                        if (!isLock) {
                            screenSwitchUtils.start(CourseInforTaskActivity.this);
                        }
                        root.setOnTouchListener(new RootViewOnTouchListener());
                        Log.e(TAG, "eventLogger---STATE_READY已知" + mPlayer.getVideoUrl());
                        setVoice(loudnessEnhancerVoice);

                        try {
                            if (mPlayer.getVideoUrl().contains(".m3u8") && isFullScreen) {
                                clarity.setVisibility(View.VISIBLE);
                            } else {
                                clarity.setVisibility(View.GONE);
                            }
                            // A stored "clarity" below 0 means automatic. Otherwise the label
                            // shows the current track, and for an http address a different stored
                            // index switches the track. For example, stored 2 and current 0 calls
                            // updateVideoTrack(2). Index errors fall back to "自动".
                            if (PrefUtils.getInt("clarity", -1, mContext) < 0) {
                                clarity.setText("自动");
                            } else {
                                clarity.setText(mediaController.getAvailableResolution()[mPlayer.getVideoTrack()]);
                                if (PrefUtils.getInt("clarity", -1, mContext) != mPlayer.getVideoTrack()
                                        && BaseUtil.isHttpUrl(videoUrl)) {
                                    mPlayer.updateVideoTrack(PrefUtils.getInt("clarity", -1, mContext));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            clarity.setText("自动");

                        }

                    }

                    // At the end, the saved position and drag record reset to 0 so a replay starts
                    // from the beginning. The fragment then advances to the next video, and
                    // playback pauses with a warning if the network is gone.
                    if (playbackState == Player.STATE_ENDED) {
                        if (task == null) {
                            return;
                        }
                        videoPosition = 0;
                        PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), videoPosition, CourseInforTaskActivity.this);
                        SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), videoPosition, CourseInforTaskActivity.this);
                        if (taskFragment != null) {
                            taskFragment.autoNextVideo(task, true);
                        }
                        if (!NetUtils.isNetworkConnected(CourseInforTaskActivity.this)) {
                            pausePlayer();
                            ToastUtils.showToast(CourseInforTaskActivity.this, "网络已断开,请检查网络连接...");
                        }
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // On error the position comes from the seek bar's progress and is saved only
                    // when positive with a task and an address.
                    videoPosition = mediaController.getSeekBar().getProgress();
                    LogUtils.e("---->>", "---->>onError" + videoPosition);
                    if (videoPosition > 0 && !BaseUtil.isnull(videoUrl) && task != null) {
                        PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), videoPosition, mContext);
                        SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), videoPosition, CourseInforTaskActivity.this);
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // Each play or pause change saves the last known videoPosition field, not a
                    // fresh reading from the player.
                    if (videoPosition > 0 && !BaseUtil.isnull(videoUrl) && task != null) {
                        PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), videoPosition, mContext);
                        SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), videoPosition, CourseInforTaskActivity.this);
                    }
                    if (isPlaying) {
                        isFrist = false;
                    }
                }
            });
        }
    }

    /**
     * Plays only a player that is not released and has an address. It hides the top play icon and
     * switches the controller to its playing look.
     */
    private void playPlayer() {
        if (mPlayer != null) {
            if (!mPlayer.isReleased() && !TextUtils.isEmpty(mPlayer.getVideoUrl())) {
                mPlayer.play();
                isFrist = false;
                playImg.setVisibility(View.GONE);
                if (mediaController != null) {
                    mediaController.playUI();
                }
                try {
                    if (isFrist) {
                        LogUtils.d(TAG, "STATE_PLAYING--videoPlay");

                    } else {
                        LogUtils.d(TAG, "STATE_PLAYING--videoResume");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pauses only a player that is not released and has an address, then saves the position for
     * video tasks. A position at or past the duration is stored as 0, so 600000 of 600000 ms is
     * saved as 0, while the drag record gets the raw position.
     */
    private void pausePlayer() {
        if (mPlayer != null) {
            if (!mPlayer.isReleased() && !TextUtils.isEmpty(mPlayer.getVideoUrl())) {
                mPlayer.pause();
                if (mediaController != null) {
                    mediaController.pauseUI();
                }
                try {
                    LogUtils.d(TAG, "STATE_PAUSED--videoPause");
                    int position = (int) mPlayer.getCurrentPosition();
                    int duration = (int) mPlayer.getDuration();
                    if (duration > 0 && task != null && "VIDEO".equals(task.getWeiketype())) {
                        PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), position >= duration ? 0 : position, this);
                        SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), position, this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onPause() {
        // Clears keep-screen-on and stops observing network changes; the receiver stays registered
        // until onDestroy. It pauses a video task, pauses the course timer and adds its time to
        // the course row.
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NetStateChangeReceiver.unRegisterObserver(this);
        isFront = false;
        LogUtils.i(TAG, "onPause");
        if (task != null && "VIDEO".equals(task.getWeiketype())) {
            pausePlayer();
        }
        if (courseTimerUtil != null) {
            courseTimerUtil.pause();
        }
        saveStudyTime();

    }

    /**
     * Returns true after pausing and showing the prompt only when the address is not local, the
     * connection is not Wi-Fi, consent is not stored, and the address is a video URL. Confirming
     * plays and stores "isNext" as true, so later checks pass. The dialog is shared with
     * onNetConnected and checkNetAndShow, and whichever builds it first fixes its confirm action.
     */
    private boolean showMobileNetHit() {
        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        isNotWifi = NetUtils.isConnectedAndNotWifiNet(this);
        if (!videoUrl.contains("127.0.0.1") && isNotWifi && !isNext && BaseUtil.isVideoURL(videoUrl)) {
            pausePlayer();
            if (customDialog == null) {
                customDialog = new CustomDialog(this, new CustomDialog.OnItemCheckListener() {

                    @Override
                    public void onItemCheck() {
                        playPlayer();
                        PrefUtils.putBoolean("isNext", true, getApplicationContext());

                    }
                });
            }
            if (!customDialog.isShowing()) {
                customDialog.show();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        // Keeps the screen on and observes network changes again. A video task that is not playing
        // resumes or pauses according to isPlaying.
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NetStateChangeReceiver.registerObserver(this);
        isFront = true;
        LogUtils.i(TAG, "onResume");
        if (task != null && "VIDEO".equals(task.getWeiketype()) && mPlayer != null && !mPlayer.isPlaying()) {
            if (isPlaying) {
                playPlayer();
            } else {
                pausePlayer();
            }
        }
        if (courseTimerUtil != null) {
            courseTimerUtil.restart();
        }
        // The badge is rebuilt from the database: knowledge ids of records with type "1" replace
        // undownloadidList, and their count replaces nowDownloadNum.
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");//找出下载中的知识
        undownloadidList.clear();
        undownloadidList.addAll(DownloadManager.getInstance().downedKnowledgeId(whereBuilder));
        nowDownloadNum = undownloadidList.size();
        if (nowDownloadNum > 0) {
            task_infor_tv_count.setVisibility(View.VISIBLE);
            task_infor_tv_count.setText("" + nowDownloadNum);
        } else {
            task_infor_tv_count.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.i(TAG, "onRestart");
    }

    @Override
    protected void onStop() {
        LogUtils.i(TAG, "onStop");
        // Pauses a video task, which also saves its position.
        if (task != null && "VIDEO".equals(task.getWeiketype())) {
            pausePlayer();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // getCompleteCout gives "done,total". When both parts match and the web view instance
        // exists, the page's refreshTaskList() is run. For example, "3,3" triggers it and "2,3"
        // does not.
        if (taskFragment != null) {
            String value = taskFragment.getCompleteCout();
            if (!BaseUtil.isnull(value)) {
                LogUtils.e(TAG, "refreshTaskList完成个数：" + value);
                String[] values = value.split(",");
                if (values[0].equals(values[1]) && x5webview.instancecur != null) {
                    LogUtils.e(TAG, "刷新前端接口：refreshTaskList");
                    x5webview.instancecur.evalJS("refreshTaskList();");
                }
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: listeners, timers and dialog first; then the position is saved while the
        // player still reports it, before stop and release. The knowledge timing is stored through
        // videoDestroy, and finally commitLastStudyTimes submits every stored time record.
        EventBus.getDefault().unregister(this);
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        NetStateChangeReceiver.unRegisterReceiver(this);
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.cancel();
            }
        }
        if (mPlayer != null) {
            int position = (int) mPlayer.getCurrentPosition();
            int duration = (int) mPlayer.getDuration();
            if (duration > 0 && task != null && "VIDEO".equals(task.getWeiketype())) {
                PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), position >= duration ? 0 : position, this);
                SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), position, this);
            }
            mPlayer.stopPlayback();
            mPlayer.release();
        }
        screenSwitchUtils.stop();
        mHandler.removeCallbacksAndMessages(null);
        // Pending messages, including delayed toasts, are removed before the handler is dropped.
        mHandler = null;
        DiscCacheManger.getInstanse().closeCache();
        if (courseTimerUtil != null) {
            courseTimerUtil.destroy();
        }
        videoDestroy();
        super.onDestroy();
        LogUtils.v(TAG, "onDestroy");
        commitLastStudyTimes();
    }

    /**
     * Adds the course timer's time to the row whose studyStartTime equals nowCourseTime, the key
     * saved by startCourseStudyTime. It does nothing when that row is missing or no course timer
     * started.
     */
    private void saveStudyTime() {
        if (courseTimerUtil == null) {
            return;
        }
        int time = courseTimerUtil.getTime();
        if (BaseUtil.isnull(nowCourseTime)) {
            return;
        }
        //本地存储
        WhereBuilder whereBuilder = WhereBuilder.b("studyStartTime", "=", nowCourseTime);
        TimerRecord timerRecord = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, whereBuilder);

        if (timerRecord == null) {
            return;
        }
        timerRecord.setStudyTime(timerRecord.getStudyTime() + time);
        TimerRecordDbHelper.getInstance().updateData(timerRecord, "studyTime");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout follows ScreenSwitchUtils.isPortrait() after each configuration change, not
        // the new configuration's own orientation.
        if (screenSwitchUtils.isPortrait()) {
            changeTosmallFull();
        } else {
            changeToBigFull();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Closes the soft keyboard when the page changes.
            BaseUtil.KeyBoardClose(titleTxt);
        }
    }

    private class TaskPagerAdapter extends FragmentPagerAdapter {

        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the task list; any other position gives the question list. The page
            // count comes from tabIndicators, so initContent's order must match.
            if (position == 0) {
                return taskFragment;
            } else if (position == 1) {
                return questionFragment;
            }
            return questionFragment;
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }

    }

    /**
     * The baseline volume is taken at the first call of a gesture, and percent is the total slide
     * since the gesture began. For example, max 15, baseline 5 and percent 0.4 give 6 + 5 = 11,
     * clamped to 0..15, shown as 73%. Zero shows no text and the muted icon.
     */
    private void onVolumeSlide(float percent) {
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0) {
                volume = 0;
            }
        }

        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        int i = (int) (index * 1.0 / mMaxVolume * 100);
        String s = i + "%";
        if (i == 0) {
            s = "";
        }
        volumeTxt.setText(s);
        if (i == 0) {
            volumeIcon.setImageResource(R.drawable.ic_volume_off_white_36dp);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume_up_white_36dp);
        }
        volumeBox.setVisibility(View.VISIBLE);
    }

    /**
     * A window brightness of 0 or below (the default override value is -1) starts from 0.5. The
     * result is clamped to 0.01..1. For example, 0.5 + 0.3 gives 0.8, shown as "80%".
     */
    private void onBrightnessSlide(float percent) {
        if (brightness < 0) {
            brightness = getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
        }
        brightnessBox.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = getWindow().getAttributes();

        lpa.screenBrightness = brightness + percent;

        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);
        String brightnessPercent = (int) (lpa.screenBrightness * 100) + "%";
        brightnessTxt.setText(brightnessPercent);
    }

    /**
     * Works in seconds. The change is the smaller of 200 s and the remaining time, times percent.
     * For example, position 100, duration 600 and percent 0.5 give 100, so the target is 200;
     * percent -0.5 reaches 0, with change set to -100. The target is applied on ACTION_UP.
     */
    private void onProgressSlide(float percent) {

        int position = (int) (mPlayer.getCurrentPosition() / 1000);
        int duration = (int) (mPlayer.getDuration() / 1000);
        int change = (int) (Math.min(200, duration - position) * percent);

        newPosition = change + position;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            change = -position;
        }
        // For limited tasks the target is capped at the seek bar's drag ceiling in seconds, and
        // change becomes 0, so no overlay is shown.
        if (isTask) {
            if (newPosition > mediaController.getSeekBar().getMaxDragPrecent() / 1000) {
                newPosition = mediaController.getSeekBar().getMaxDragPrecent() / 1000;
                change = 0;
            }
        }
        if (change != 0) {
            fastForwardBox.setVisibility(View.VISIBLE);
            String text = change > 0 ? "快进" + change : "快退" + (-change);
            String value = text + "秒";
            fastForwardTxt.setText(value);
            fastForwardTarget.setText(BaseUtil.generateTime(newPosition) + "/");
            fastForwardAll.setText(BaseUtil.generateTime(duration));
        }
    }

    /**
     * Delegates to the task fragment and returns null before it exists.
     */
    public Task getQuestionTask(String knowledgeId) {
        return taskFragment != null ? taskFragment.getQuestionTask(knowledgeId) : null;
    }

    @Override
    public void videoPlay() {
        if (task != null) {
            if (isFrist) {
                isFrist = false;
            }
            destroyKnowledgeStudyTime();
            startKnowledgeStudyTime();
        }
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        if (mPlayer != null && !BaseUtil.isnull(mPlayer.getVideoUrl()) && BaseUtil.isVideoURL(mPlayer.getVideoUrl())
                && task != null
                && task.getWeiketype().equalsIgnoreCase("video")) {
            if (!isNext && BaseUtil.isMobleNet(networkType) && !mPlayer.getVideoUrl().contains("127.0.0.1") && (mPlayer.isPlaying())) {
                mPlayer.pause();
                if (customDialog == null) {
                    customDialog = new CustomDialog(this, new CustomDialog.OnItemCheckListener() {

                        @Override
                        public void onItemCheck() {
                            mPlayer.play();
                            PrefUtils.putBoolean("isNext", true, getApplicationContext());
                        }
                    });
                }
                if (!customDialog.isShowing()) {
                    customDialog.show();
                }
            } else {
                if (networkType == NetworkType.NETWORK_WIFI && !mPlayer.isPlaying()) {//切换到WIFI后继续播放
                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.cancel();
                    }
                    videoPosition = PrefUtils.getInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), 0, this);
                    mPlayer.play();
                }
            }
        }
    }


    private void downloadFile(Task task) {
        String sdPath = FileUtils.getSDPath();
        String downloadPath = DownloadManager.ROOTFILENAME;
        // The save path is sd path / ROOTFILENAME / real course id / task id / course id. For example
        // "c1", "t9" and "k3" give sdPath + "/" + ROOTFILENAME + "/c1/t9/k3". It is used only when a
        // new record is created.
        String savePath = sdPath + "/" + downloadPath + "/" + task.getRealCourseid() + "/" + task.getId() + "/" + task.getCourseid();
        // The download limit is checked before any record is written. The toast states a limit of
        // 5.
        if (DownloadManager.getInstance().isTASKFullFile(task.getRequestPlistURL())) {
            //当前已经达到最大下载数
            ToastNoRepeatUtil.showToast(mContext, "亲，最多只能同时下载5个呦~");
            return;
        }
        WhereBuilder whereBuilder = WhereBuilder.b("knowledgeId", "=", task.getCourseid());
        WhereBuilder whereBuilder1 = WhereBuilder.b("courseId", "=", task.getRealCourseid());

        // A record is matched by knowledge id and real course id. A new one is saved with state
        // "1" and type "mp4". An existing one only gets state "4" and keeps its stored file path.
        DownLoadFileInfor downLoadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder.and(whereBuilder1));
        if (downLoadFileInfor == null) {
            // The player's current track index is stored as the record's resolution.
            int currentItem = mPlayer.getVideoTrack();
            downLoadFileInfor = new DownLoadFileInfor(
                    task.getRealCourseid(),//当前课程id
                    task.getDirId(),//当前UnitId
                    task.getCourseid(),//当前知识id
                    task.getRequestPlistURL(),//plist地址
                    task.getCoursename(),//课程名称
                    task.getSysOldId(),//mp3url未鉴权地址
                    "",//sid
                    coursename,//知识名称
                    savePath,//当前文件存储地址
                    task.getWeikename(),//文件名称
                    task.getRequestPlistURL(),//未鉴权地址
                    task.getRequestPlistURL(),//下载的真实地址
                    task.getLocalurl(),//教材对应词云
                    0L,//当前已经下载的字节数
                    "1",//当前文件的下载状态
                    "4",//课程状态
                    0,//多个资源顺序
                    "mp4",//文件类型
                    0,//文件时长 毫秒
                    "",
                    task.getDirId(),
                    "",
                    "",
                    "",
                    "",
                    task.getWeikeId(),
                    task.getWeikename(),
                    "",
                    task.getRequestPlistURL(), task.getBelongToSystem()
            );
            downLoadFileInfor.setResolutionByIndex(currentItem);
            if (!DownInforDbHelper.getInstance().saveOrUpdate(downLoadFileInfor)) {
                notifyFailed(task);
                return;
            }
        } else {
            downLoadFileInfor.setState("4");
            DownInforDbHelper.getInstance().updateData(downLoadFileInfor);
        }
        // Message 3 warns about mobile data and adds one to the badge. It is sent only the first
        // time the id enters the list.
        if (!undownloadidList.contains(task.getCourseid())) {
            Message message = mHandler.obtainMessage();
            message.what = 3;
            mHandler.sendMessage(message);
            undownloadidList.add(task.getCourseid());
        }
        DownloadManager.getInstance().downloadFile(task.getRequestPlistURL(), downLoadFileInfor.getFilePath());

    }

    /**
     * The same flow as downloadFile, but for the address and duration from the audio info
     * response, with type "mp3" and the audio description added. The limit toast is posted through
     * mHandler so it runs on the main thread.
     */
    private void downloadAudioFile(Task task, Audio audio) {
        String sdPath = FileUtils.getSDPath();
        String downloadPath = DownloadManager.ROOTFILENAME;
        String savePath = sdPath + "/" + downloadPath + "/" + task.getRealCourseid() + "/" + task.getId() + "/" + task.getCourseid();
        if (DownloadManager.getInstance().isTASKFullFile(audio.getAudioDownloadUrl())) {
            //当前已经达到最大下载数
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(mContext, "亲，最多只能同时下载5个呦~");
                }
            });
            return;
        }
        WhereBuilder whereBuilder = WhereBuilder.b("knowledgeId", "=", task.getCourseid());
        WhereBuilder whereBuilder1 = WhereBuilder.b("courseId", "=", task.getRealCourseid());

        DownLoadFileInfor downLoadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder.and(whereBuilder1));
        if (downLoadFileInfor == null) {
            downLoadFileInfor = new DownLoadFileInfor(
                    task.getRealCourseid(),//当前课程id
                    task.getDirId(),//当前UnitId
                    task.getCourseid(),//当前知识id
                    audio.getAudioDownloadUrl(),//plist地址
                    task.getCoursename(),//课程名称
                    task.getSysOldId(),//mp3url未鉴权地址
                    "",//sid
                    coursename,//知识名称
                    savePath,//当前文件存储地址
                    task.getWeikename(),//文件名称
                    audio.getAudioDownloadUrl(),//未鉴权地址
                    audio.getAudioDownloadUrl(),//下载的真实地址
                    task.getLocalurl(),//教材对应词云
                    0L,//当前已经下载的字节数
                    "1",//当前文件的下载状态
                    "4",//课程状态
                    0,//多个资源顺序
                    "mp3",//文件类型
                    audio.getWeikeDuration(),//文件时长 毫秒
                    "",
                    task.getDirId(),
                    "",
                    "",
                    "",
                    "",
                    task.getWeikeId(),
                    task.getWeikename(),
                    "",
                    audio.getAudioDownloadUrl(), task.getBelongToSystem()
            );
            downLoadFileInfor.setAudioDescription(audio.getAudioDescription());
            if (!DownInforDbHelper.getInstance().saveOrUpdate(downLoadFileInfor)) {
                notifyFailed(task);
                return;
            }
        } else {
            downLoadFileInfor.setState("4");
            DownInforDbHelper.getInstance().updateData(downLoadFileInfor);
        }
        if (!undownloadidList.contains(task.getCourseid())) {
            Message message = mHandler.obtainMessage();
            message.what = 3;
            mHandler.sendMessage(message);
            undownloadidList.add(task.getCourseid());
        }
        DownloadManager.getInstance().downloadFile(audio.getAudioDownloadUrl(), downLoadFileInfor.getFilePath());
    }

    /**
     * HLS variant: the record uses the real course name, type "ts" and the current track index,
     * and downloadHLS receives that resolution. The path is built only for a new record.
     */
    private void downloadHLSFiles(Task task) {
        WhereBuilder whereBuilder = WhereBuilder.b("knowledgeId", "=", task.getCourseid());
        WhereBuilder whereBuilder1 = WhereBuilder.b("courseId", "=", task.getRealCourseid());
        DownLoadFileInfor downLoadFileInfor = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, whereBuilder.and(whereBuilder1));
        if (downLoadFileInfor == null) {
            int currentItem = mPlayer.getVideoTrack();
            String sdPath = FileUtils.getSDPath();
            // HLS downloads go under ROOTVIDEOSNAME, while file and audio downloads use ROOTFILENAME.
            String downloadPath = DownloadManager.ROOTVIDEOSNAME;
            String savePath = sdPath + "/" + downloadPath + "/" + task.getRealCourseid() + "/" + task.getId() + "/" + task.getCourseid();
            downLoadFileInfor = new DownLoadFileInfor(
                    task.getRealCourseid(),//当前课程id
                    task.getDirId(),//当前UnitId
                    task.getCourseid(),//当前知识id
                    task.getRequestPlistURL(),//plist地址
                    task.getCoursename(),//课程名称
                    task.getSysOldId(),//mp3url未鉴权地址
                    "",//sid
                    task.getRealCourseName(),//知识名称
                    savePath,//当前文件存储地址
                    task.getWeikename(),//文件名称
                    task.getRequestPlistURL(),//未鉴权地址
                    task.getRequestPlistURL(),//下载的真实地址
                    task.getLocalurl(),//教材对应词云
                    0L,//当前已经下载的字节数
                    "1",//当前文件的下载状态
                    "4",//课程状态
                    0,//多个资源顺序
                    "ts",//文件类型
                    0,//文件时长 毫秒
                    "",
                    task.getDirId(),
                    "",
                    "",
                    "",
                    "",
                    task.getWeikeid(),
                    task.getWeikename(),
                    "",
                    task.getRequestPlistURL(), task.getBelongToSystem()
            );
            downLoadFileInfor.setResolutionByIndex(currentItem);
            if (!DownInforDbHelper.getInstance().saveOrUpdate(downLoadFileInfor)) {
                notifyFailed(task);
                return;
            }
        } else {
            downLoadFileInfor.setState("4");
            DownInforDbHelper.getInstance().updateData(downLoadFileInfor);
        }
        if (!undownloadidList.contains(task.getCourseid())) {
            Message message = mHandler.obtainMessage();
            message.what = 3;
            mHandler.sendMessage(message);
            undownloadidList.add(task.getCourseid());
        }
        DownloadManager.getInstance().downloadHLS(task.getRequestPlistURL(), downLoadFileInfor.getFilePath(), downLoadFileInfor.getResolutionByIndex());
    }

    @Override
    public void pageClose() {
        //页面关闭
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void videoResume() {
        // The controller's resume and pause callbacks resume and pause the knowledge timer; its
        // destroy callback stores the timing.
        resumeKnowledgeStudyTime();
    }

    @Override
    public void videoDestroy() {
        destroyKnowledgeStudyTime();
    }

    @Override
    public void videoPause() {
        pauseKnowledgeStudyTime();
    }

    private void initContent() {
        // Tab titles; the pager adapter maps position 0 to the task list and 1 to the questions,
        // so this order must match.
        tabIndicators.clear();
        tabIndicators.add("任务");
        tabIndicators.add("我的提问");

    }

    private void initTab() {
        task_infor_tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
//         正常状态及选中状态的字体颜色的设置
        task_infor_tabLayout.setTabTextColors(Color.argb(255, 147, 147, 147), Color.argb(255, 255, 104, 62));

//         选中时下的线条的设置
        task_infor_tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.yellow));
        ViewCompat.setElevation(task_infor_tabLayout, 20f);
        // The tab titles come from the adapter's getPageTitle, which reads tabIndicators.
        task_infor_tabLayout.setupWithViewPager(webview_rg_viewpager);
    }

    /**
     * 点击屏幕隐藏播放器工具
     */
    private void hideScreenbar() {
        // Only video tasks hide their bars, so document types keep the header and controls.
        if (task == null) {
            return;
        }
        if (!"VIDEO".equals(task.getWeiketype())) {
            return;
        }
        mediaController.hide();
        hideStatusBar();
        header.setVisibility(View.GONE);

    }

    /**
     * 点击屏幕显示播放器工具
     */
    private void showScreenbar() {
        mediaController.show();
        header.setVisibility(View.VISIBLE);
    }

    /**
     * 根据资源类型设置顶部播放按钮图标
     */
    private void setPlayImgSourse() {
        playImg.setVisibility(View.VISIBLE);
        // A video shows a pause or play icon according to the player's state. Every other type
        // shows its resource icon, and types not listed get the unknown icon.
        switch (task.getWeiketype()) {
            case "VIDEO":
                if (mPlayer != null && mPlayer.isPlaying()) {
                    playImg.setImageResource(R.drawable.task_video_icon_pause);
                    btn_play_ly.setImageResource(R.drawable.task_video_suspend);
                } else {
                    playImg.setImageResource(R.drawable.task_video_icon_play);
                    btn_play_ly.setImageResource(R.drawable.task_video_play);
                }
                break;

            case "PDF":
                playImg.setImageResource(R.drawable.course_resource_pdf);
                break;
            case "WORD":
                playImg.setImageResource(R.drawable.course_resource_word);
                break;
            case "PPT":
                playImg.setImageResource(R.drawable.course_resource_ppt);
                break;
            case "EXCEL":
                playImg.setImageResource(R.drawable.course_resource_excel);
                break;
            case "IMAGE":
                playImg.setImageResource(R.drawable.course_resource_image);
                break;
            case "ZIP":
                playImg.setImageResource(R.drawable.course_resource_zip);
                break;
            case "AUDIO":
                playImg.setImageResource(R.drawable.course_resource_audio);
                break;
            case "URL":
                playImg.setImageResource(R.drawable.course_resource_link);
                break;
            case "BIMFACE":
                playImg.setImageResource(R.drawable.course_resource_bim);
                break;
            default:
                playImg.setImageResource(R.drawable.course_resource_unkown);
                break;
        }
    }

    @Override
    public void onNetDisconnected() {
    }

    /**
     * Adds the given delta to the badge count. Values at or below zero hide the badge.
     */
    public void addnowDownloadNum(int downloadNum) {
        nowDownloadNum += downloadNum;
        if (nowDownloadNum > 0) {
            task_infor_tv_count.setVisibility(View.VISIBLE);
            task_infor_tv_count.setText("" + nowDownloadNum);
        } else {
            task_infor_tv_count.setVisibility(View.GONE);
        }
    }

    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 reports a finished video. what 3 marks a started download: it warns on mobile
            // data and adds one to the badge.
            switch (msg.what) {
                case 2:
                    ToastNoRepeatUtil.showToast(APPAplication.getInstance(), "该视频已经下载完成");
                    break;
                case 3:
                    isNotWifi = NetUtils.isConnectedAndNotWifiNet(mContext);
                    if (isNotWifi) {
                        //非wifi网络
                        ToastNoRepeatUtil.showToast(APPAplication.getInstance(), "你正在使用手机流量下载视频视频");
                    }
                    nowDownloadNum++;
                    task_infor_tv_count.setVisibility(View.VISIBLE);
                    task_infor_tv_count.setText("" + nowDownloadNum);
                    break;
                default:
                    break;

            }
        }
    }

    private void video_record(Task task) {
        // Needs tasklessionid from the parsed task JSON and sends the knowledge point's record
        // with src "task".
        if (mJsonObject == null || BaseUtil.isnull(mJsonObject.optString("tasklessionid"))) {
            return;
        }
        HashMap<String, String> parms = new HashMap<>();
        parms.put("knowlegeId", task.getCourseid());
        parms.put("userId", APPAplication.getInstance().getUserid());
        parms.put("courseId", mJsonObject.optString("tasklessionid"));
        parms.put("ticket", APPAplication.getInstance().getTicket());
        parms.put("src", "task");
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.VIDIEO_RECORD, parms, this, task);
    }

    private void getMuUrl(String knowledgeId, String isdown, Object object) {
        // isdown "1" asks for a download address and "2" for a playback address.
        // callBackForServerSuccess reads the answer by that value.
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", APPAplication.getInstance().getTicket());
        params.put("weikeId", knowledgeId);
        params.put("isdown", isdown);
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GET_VIDEO_PATH, params, this, object);
    }

    private void getMp4(String knowledgeId, String isdown, Task object) {
        // The knowledge id goes to NetManager separately from the parameter map. The response body
        // itself is the address.
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", APPAplication.getInstance().getTicket());
        params.put("isdown", isdown);
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GET_COURSE_FILE_ADDRESS, knowledgeId, params, this, object);
    }

    private void getMp3(Task task) {
        // Asks for audio info by the task's old system id as a student. Success calls
        // downloadAudioFile.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", task.getSysOldId());
        params.put("gusertype", "ROLE_STUDENT");
        params.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.GET_AUDIO_INFO, params, this, task);
    }

    /**
     * 单独下载知识对应文件 需要区分视频音频与其余类型
     */
    public void MakeStartDown(Task task) {
        // Audio tasks use downloadFile, or first request audio info when no address is cached.
        // Video tasks with getBelongToSystem() "1" use the HLS path; others use downloadFile, each
        // requesting an isdown "1" address first when none is cached. Other types are ignored. An
        // address cached during playback is reused here.
        if (task == null) {
            return;
        }
        if (BaseUtil.isnull(task.getId())) {
            return;
        }
        if ("AUDIO".equals(task.getWeiketype())) {
            // 获取下载地址
            if (BaseUtil.isnull(task.getRequestPlistURL())) {
                getMp3(task);
                return;
            }
            downloadFile(task);
        } else {
            if ("VIDEO".equals(task.getWeiketype())) {
                // 获取下载地址
                if ("1".equals(task.getBelongToSystem())) {
                    //下载.m3u8
                    if (BaseUtil.isnull(task.getRequestPlistURL())) {
                        getMuUrl(task.getWeikeId(), "1", task);
                        return;
                    }
                    downloadHLSFiles(task);
                } else {
                    if (BaseUtil.isnull(task.getRequestPlistURL())) {
                        getMp4(task.getWeikeId(), "1", task);
                        return;
                    }
                    downloadFile(task);
                }
            }
        }

    }

    /**
     * 提交未提交上去的时间到接口
     */
    public void commitLastStudyTimes() {
        // Rows with a study time of 1 or less are deleted locally and not sent. The rest are sent
        // as one JSON array with the ticket.
        List<TimerRecord> timerRecords = TimerRecordDbHelper.getInstance().findDataNoCondition(TimerRecord.class);
        if (timerRecords == null || timerRecords.size() < 0) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (TimerRecord record : timerRecords) {
            if (record.getStudyTime() <= 1) {
                WhereBuilder whereBuilder = WhereBuilder.b("id", "=", record.getId());
                TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, whereBuilder);
                continue;
            }
            try {
                JSONObject object = new JSONObject();
                object.put("courseId", record.getCourseId());
                object.put("knowledgeId", record.getKnowledgeId());
                object.put("weikeId", record.getWeikeId());
                object.put("studyTime", record.getStudyTime());
                object.put("studyStartTime", record.getStudyStartTime());
                object.put("type", record.getType());
                object.put("id", record.getId());
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "jsonArray = " + jsonArray);
        if (jsonArray.length() == 0) {
            //所有数据均被删除
            return;
        }
        HashMap<String, String> parms = new HashMap<>();
        parms.put("ticket", APPAplication.getInstance().getTicket());
        parms.put("records", jsonArray.toString());
        NetManager.getInstanse().requestDataObject(BaseHttpInformation.COURSE_STUDY, parms, new BaseNetTaskExecuteListener() {
            @Override
            public void callBackForServerSuccess(BaseNobackData baseNobackData) {
                // On success, the rows named in the sent records are deleted with one OR-joined
                // condition; for example, ids 4 and 7 give id = 4 OR id = 7. A failed request
                // leaves the rows for the next call.
                String records = baseNobackData.getParms().get("records");
                try {
                    String response = baseNobackData.getResponse();
                    JSONObject object = new JSONObject(response);
                    if ("false".equals(object.optString("success", "false"))) {
                        //请求失败
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(records);
                    JSONObject data;
                    WhereBuilder whereBuilder = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        data = jsonArray.optJSONObject(i);
                        if (data != null) {
                            if (whereBuilder == null) {
                                whereBuilder = WhereBuilder.b("id", "=", data.optString("id"));
                            } else {
                                whereBuilder = whereBuilder.or(WhereBuilder.b("id", "=", data.optString("id")));
                            }
                        }
                    }
                    TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, whereBuilder);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 课程整个需要计时存储起来
     *
     * @param courseid
     */
    public void startCourseStudyTime(String courseid) {
        // The second-precision start time is the key that saveStudyTime uses to find this row
        // again.
        courseTimerUtil = new TimerUtil(0, "courseTimerUtil");
        this.courseId = courseid;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        nowCourseTime = BaseUtil.getNowData(simpleDateFormat);

        TimerRecord timerRecord = new TimerRecord(courseId, nowCourseTime, 0, "0");
        TimerRecordDbHelper.getInstance().save(timerRecord);
    }

    /**
     * 初始化当前知识的计时记录
     */
    public void startKnowledgeStudyTime() {
        // Reuses the first row already stored for this knowledge id, or saves a new one with type
        // "1". The task's nowTime keeps that row's start time, which destroyKnowledgeStudyTime
        // matches on.
        if (task != null) {
            knowledgeTimerUtil = new TimerUtil(0, "knowledgeTimerUtil");
            WhereBuilder whereBuilder = WhereBuilder.b("knowledgeId", "=", task.getCourseid());
            TimerRecord timerRecord = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, whereBuilder);
            if (timerRecord == null) {
                //第一次启动
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String studystarttime = BaseUtil.getNowData(simpleDateFormat);
                task.setNowTime(studystarttime);
                LogUtils.e(TAG, "start_knowLedge-----" + task.toString());
                timerRecord = new TimerRecord("1", courseId, studystarttime, 0, task.getCourseid(), task.getWeikeid());
                TimerRecordDbHelper.getInstance().save(timerRecord);
            } else {
                task.setNowTime(timerRecord.getStudyStartTime());
            }
            LogUtils.e(TAG, "start_TimerRecord-----" + timerRecord.toString());

        }
    }

    /**
     * 当前知识计时暂停
     */
    public void pauseKnowledgeStudyTime() {
        if (knowledgeTimerUtil != null) {
            knowledgeTimerUtil.pause();
            LogUtils.e(TAG, "暂停-----");
        }
    }

    /**
     * 当前知识开始计时
     */
    public void resumeKnowledgeStudyTime() {
        if (knowledgeTimerUtil != null) {
            knowledgeTimerUtil.reSume();
            LogUtils.e(TAG, "重新开始计时-----");
        }
    }

    /**
     * 当前知识结束计时 存储此次时长后销毁计时器
     */
    public void destroyKnowledgeStudyTime() {
        if (knowledgeTimerUtil != null) {

            // The elapsed time is read before the timer is destroyed, then added onto the row
            // matched by the task's start time and knowledge id.
            int knowledgeTime = knowledgeTimerUtil.getTime();
            knowledgeTimerUtil.destroy();
            if (task != null) {
                WhereBuilder whereBuilder = WhereBuilder.b("studyStartTime", "=", task.getNowTime()).and(WhereBuilder.b("knowledgeId", "=", task.getCourseid()));
                TimerRecord timerRecord = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, whereBuilder);
                if (timerRecord != null) {
                    LogUtils.e(TAG, "destroy_knowLedge----" + task.toString());
                    LogUtils.e(TAG, "destroy_timerRecord----" + timerRecord.toString());
                    timerRecord.setStudyTime(timerRecord.getStudyTime() + knowledgeTime);
                    TimerRecordDbHelper.getInstance().updateData(timerRecord, "studyTime");
                }
            }
        }
    }


    /**
     * 获取当前课程开始上课时间
     *
     * @return
     */
    public String getNowCourseTime() {
        // The start time key of the course row created by startCourseStudyTime.
        return nowCourseTime;
    }

    /**
     * Sends an entry log only with a task id and a ticket. The content names the task, or its id
     * when the name is empty.
     */
    private void commitTaskLog() {
        if (BaseUtil.isnull(taskid)) {
            return;
        }
        if (!BaseUtil.isnull(APPAplication.getInstance().getTicket())) {
            HashMap<String, String> parms = new HashMap<>();
            parms.put("logModel", "LOG_APP_STUDENT_TASK_ENTER");
            parms.put("logType", "LOG_TYPE_SEARCH");
            parms.put("keyWords", "");
            parms.put("ticket", APPAplication.getInstance().getTicket());
            parms.put("logContent", "用户查看任务：" + (BaseUtil.isnull(taskName) ? taskid : taskName));
            parms.put("courseId", taskid);
            NetManager.getInstanse().requestDataObject(BaseHttpInformation.COMMON_ADD_LOG, parms, this);

        }

    }


    /**
     * Installed by RootViewOnTouchListener once a video is ready. Taps toggle the controls; slides
     * change progress, volume or brightness.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * 是否是按下的标识，默认为其它动作，true为按下标识，false为其它动作
         */
        private boolean isDownTouch;

        /**
         * 是否是声音控制,true为声音控制,false为亮度控制
         */
        private boolean isVolume;

        /**
         * 是否横向滑动,true为横向滑动,false为纵向滑动
         */
        private boolean isLandscape;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isLock && isFullScreen) {
                return false;
            }
            playImg.performClick();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            isDownTouch = true;

            if (barTimer != null) {
                barTimer.cancel();
                barTimer = null;
            }
            if (mediaController != null) {
                if (isFullScreen && isLock) {
                    if (!lockState) {
                        lockState = true;
                        lockImg.setVisibility(View.VISIBLE);
                    } else {
                        lockState = false;
                        lockImg.setVisibility(View.GONE);
                    }
                    hideOuterAfterFiveSeconds();
                } else {
                    if (mediaController.getVisibility() == View.VISIBLE) {
                        hideScreenbar();
                        if (isFullScreen) {
                            lockImg.setVisibility(View.GONE);
                        }
                    } else {
                        showScreenbar();
                        hideOuterAfterFiveSeconds();
                        if (isFullScreen) {
                            lockImg.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            return true;
        }

        public boolean isToSeek() {
            return isLandscape;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the step since the previous scroll event, so steps
            // larger than 10 px are consumed without acting.
            float xDistance = Math.abs(distanceX);
            float yDistance = Math.abs(distanceY);
            if (xDistance > 10 || yDistance > 10) {
                return true;
            }
            if (!isLock) {
                // x and y are measured from the gesture's first touch, so each slide handler gets
                // the total movement, not the last step.
                float mOldX = e1 != null ? e1.getX() : 0, mOldY = e1 != null ? e1.getY() : 0;
                float y = e2 != null ? mOldY - e2.getY() : mOldY;
                float x = e2 != null ? mOldX - e2.getX() : mOldX;
                // Direction and side are fixed at the first scroll after a touch: horizontal means
                // seek, and the right half of the width means volume.
                if (isDownTouch) {//是否是DOWN事件
                    playerWidth = getResources().getDisplayMetrics().widthPixels;
                    isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);//true为横向滑动,false为纵向滑动
                    isVolume = mOldX > playerWidth * 0.5f;//是否是声音控制,true为声音控制,false为亮度控制
                    isDownTouch = false;
                }

                if (isLandscape) {
                    // Moving right makes -x positive, so the fraction seeks forward.
                    onProgressSlide(-x / root.getWidth());
                } else {
                    // Moving up makes y positive and raises volume or brightness.
                    float percent = y / root.getHeight();
                    if (isVolume) {
                        onVolumeSlide(percent);
                    } else {
                        onBrightnessSlide(percent);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


    public void checkNetAndShow(final boolean immediatelyplay) {
        int netWorkState = NetUtils.getNetWorkState(getBaseContext());
        Log.e(TAG, "checkNetAndShow netWorkState---" + netWorkState);
        if (netWorkState == NetUtils.NETWORK_MOBILE && !isNext) {
            if (mPlayer != null && !mPlayer.isReleased()) {
                if (!TextUtils.isEmpty(videoUrl) && (videoUrl.startsWith("file://") || videoUrl.startsWith("http://127.0.0.1"))) {
                    //本地播放
                    startPlayVideo(immediatelyplay);
                    return;
                }
                isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
                Log.e(TAG, "checkNetAndShow isNext---" + isNext);

                mPlayer.setBufferingLoadEnable(false);
                if (mediaController != null) {
                    mediaController.pause();
                }
                videoPosition = (int) mPlayer.getCurrentPosition();
                PrefUtils.putInt(APPAplication.getInstance().getUserid() + "_" + task.getId(), videoPosition, mContext);
                SeekBarPostionUtil.recordTaskKnowStudyMaxDragePostion(taskid, task.getId(), videoPosition, this);
                if (customDialog == null) {
                    customDialog = new CustomDialog(mContext, new CustomDialog.OnItemCheckListener() {

                        @Override
                        public void onItemCheck() {
                            startPlayVideo(immediatelyplay);
                            PrefUtils.putBoolean("isNext", true, getApplicationContext());
                        }
                    });
                }
                if (!customDialog.isShowing()) {
                    customDialog.show();
                }

            }
            return;
        }
        startPlayVideo(immediatelyplay);
    }

    @Override
    public void onNetChange(int netWorkState) {
        Log.e(TAG, "onNetChange---   " + netWorkState);
        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        Log.e(TAG, "isNext---"+ isNext);
        switch (netWorkState) {
            case NetUtils.NETWORK_MOBILE:
                if (isNext) {
                    return;
                }
                if (task != null && task.getWeiketype().equalsIgnoreCase("video")) {
                    checkNetAndShow(!isFrist);
                }
                break;
            case NetUtils.NETWORK_WIFI:
                if (customDialog != null) {
                    if (customDialog.isShowing()) {
                        customDialog.cancel();
                    }
                }
                break;
            case NetUtils.NETWORK_NONE://播放缓存的视频
                if (mPlayer != null && mPlayer.isPlaying() && !mPlayer.isReleased() && !TextUtils.isEmpty(mPlayer.getVideoUrl())) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastNoRepeatUtil.showToast(mContext, "播放缓存的视频");
                        }
                    }, 500);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void commitTaskState() {

        // The controller calls this to record task progress. Over or submitted tasks do nothing;
        // otherwise the fragment is told, with false as its second argument.
        if ("over".equals(task.getTaskStatus())) {
            return;
        }
        if (task.isPlanissubmit()) {
            return;
        }
        if (taskFragment != null) {
            taskFragment.autoNextVideo(task, false);
        }
    }


    private class RootViewOnTouchListener implements View.OnTouchListener {

        private PlayerGestureListener playerGestureListener = new PlayerGestureListener();
        final GestureDetector gestureDetector = new GestureDetector(CourseInforTaskActivity.this, playerGestureListener);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A single tap's up event is handled by the detector because onSingleTapUp returns
            // true. The end of a slide usually falls through to the ACTION_UP branch.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    brightness = -1;
                    volume = -1;
                    brightnessBox.setVisibility(View.GONE);
                    volumeBox.setVisibility(View.GONE);
                    fastForwardBox.setVisibility(View.GONE);
                    if (playerGestureListener.isToSeek()) {
                        // A seek happens only when the target is above 0 and more than 1 s from
                        // the current position. A limited task cannot seek forward: current 100 s
                        // with target 150 stays at 100.
                        if (newPosition > 0 && Math.abs((mPlayer.getCurrentPosition()) / 1000 - newPosition) > 1) {
                            if (isTask && (mPlayer.getCurrentPosition()) / 1000 < newPosition) {
                                newPosition = (int) (mPlayer.getCurrentPosition() / 1000);
                            }
                            mPlayer.seekTo(newPosition * 1000);
                        }

                    }
                    newPosition = -1;
                    break;
            }

            return false;
        }
    }

}
