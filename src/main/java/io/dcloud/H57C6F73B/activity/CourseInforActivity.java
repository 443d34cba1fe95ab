/*
 * Runs the course playback screen. A knowledge point picked in the content fragments reaches
 * selectedKnowledge, and initPlayVideoInfor resolves its address from a local download record, a
 * stored playlist URL or a server request, which changeOtherVideo and startPlayVideo hand to the
 * DMPlayer behind the SimpleMediaControllerEXO bar. Touch gestures on the player seek or set
 * volume and brightness, and rotation switches between a portrait player and full-screen
 * landscape. Downloads are recorded in the download database, started through DownloadManager and
 * counted on a badge kept in step by EventBus events and onResume. Course and per-point study time
 * live in TimerRecord rows and are uploaded in onDestroy.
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
import io.dcloud.H57C6F73B.adapter.CoursePagerAdapter;
import io.dcloud.H57C6F73B.been.Audio;
import io.dcloud.H57C6F73B.been.BaseEvent;
import io.dcloud.H57C6F73B.been.EventObjct;
import io.dcloud.H57C6F73B.been.Knowledge;
import io.dcloud.H57C6F73B.dalog.ContactDialog;
import io.dcloud.H57C6F73B.dbutil.DownInforDbHelper;
import io.dcloud.H57C6F73B.dbutil.DownLoadFileInfor;
import io.dcloud.H57C6F73B.dbutil.TimerRecord;
import io.dcloud.H57C6F73B.dbutil.TimerRecordDbHelper;
import io.dcloud.H57C6F73B.diskLru.DiscCacheManger;
import io.dcloud.H57C6F73B.download.DownloadManager;
import io.dcloud.H57C6F73B.exo.DMPlayListener;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.exo.SimpleMediaControllerEXO;
import io.dcloud.H57C6F73B.fragment.ExercisesThreeFragment;
import io.dcloud.H57C6F73B.fragment.KnowledgeNewThreeFragment;
import io.dcloud.H57C6F73B.fragment.KnowledgeThreePayedFragment;
import io.dcloud.H57C6F73B.fragment.ReplyListFragment;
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
import io.dcloud.H57C6F73B.utils.SystemBarTintManager;
import io.dcloud.H57C6F73B.utils.TimerUtil;
import io.dcloud.H57C6F73B.utils.ToastNoRepeatUtil;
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
 * @description 功能简述：播放页 逻辑：知识点选择 ，获取详情，判断状态及类型，视频处理
 */
public class CourseInforActivity extends BaseFragmentActivity implements View.OnClickListener, SimpleMediaControllerEXO.VideoTimerListner {

    //tablayout
    private TabLayout x5layout_tabLayout;
    private FrameLayout x5layout_fm;

    private SurfaceView surfaceview;
    private SimpleMediaControllerEXO mediaController = null;
    private RelativeLayout mRoot;//根布局
    private RelativeLayout view_holder1;//播放文件隐藏
    private TextView rl_fullscreen_focus;//关注
    private TextView rl_fullscreen_speed;//倍速
    private TextView rl_fullscreen_voice;//音量
    private ImageView screen_Full_Icon;  //全屏切换
    private ImageView btn_play_ly;
    private LinearLayout reload;

    //up
    private TextView clarity;//清晰度
    private ImageView back;
    private TextView titleTxt;
    private RelativeLayout headerLy;
    private RelativeLayout header;
    private ContactDialog contactDialog;//请联系讲师弹窗
    private ImageView playImg;
    private ImageView lockImg;
    private ImageView downloadImg;

    //right
    private RelativeLayout root;//外部布局，全屏半全屏切换的布局
    private LinearLayout brightnessBox;
    private TextView brightnessTxt;
    private LinearLayout volumeBox;
    private TextView volumeTxt;
    private ImageView volumeIcon;
    private LinearLayout fastForwardBox;
    private TextView fastForwardTxt;
    private TextView fastForwardTarget;
    private TextView fastForwardAll;
    /**
     * Upper bound of the music stream, read once in initUI; onVolumeSlide scales a swipe fraction
     * by it to get a volume step.
     */
    private int mMaxVolume;
    /**
     * Stream volume captured at the start of a vertical swipe; -1 means no swipe is under way, so
     * onVolumeSlide rereads the system volume, and ACTION_UP puts it back to -1 so each new swipe
     * starts from the current level.
     */
    private int volume = -1;

    private ClarityPopWindow popWindow;    //清晰度弹窗

    private RelativeLayout mViewHolder = null;//全屏下mViewHolder

    private String videoUrl = "";
    private String sendData;
    private AudioManager audioManager;
    private DMPlayer mPlayer;
    /**
     * Window brightness captured at the start of a left-side swipe; -1 marks no swipe in progress,
     * mirroring the volume field above.
     */
    private float brightness = -1;

    private SpeedPopWindow speedPopWindow;  //速度选择弹窗
    private VoicePopWindow voicePopWindow;  //音量选择弹窗

    private Timer barTimer;
    /**
     * These three flags are static, so every instance of the activity shares them, and volatile
     * because the auto-hide timer's thread and the main thread both touch them.
     */
    public static volatile boolean isLock;//是否锁屏
    public static volatile boolean isFullScreen = false;//全屏切换
    /**
     * While full screen and locked, each tap flips this flag and shows or hides the lock icon to
     * match; the five-second hide timer sets it to false when it hides the icon.
     */
    public static volatile boolean lockState = true;//用来判断是否锁住两种状态

    private ScreenSwitchUtils screenSwitchUtils;    //屏幕方向工具
    /**
     * True until playback has started once; playPlayer, onIsPlayingChanged and videoPlay clear it.
     * changeOtherVideo uses it to choose between playing at once and following lastIsPlaying, and
     * onNetChange passes its negation to checkNetAndShow.
     */
    private boolean isFrist = true;
    private boolean isPlaying = false;
    private int playerWidth;    //视频播放路宽度
    /**
     * Position in milliseconds that the next setUrl seeks to; refreshed from the player or from
     * the "CourseInforPos_" + id preference before an address change.
     */
    private int    videoPosition;   //播放器进度位置
    private int currentItem = 0;

    private ReplyListFragment replyListFragment;
    private ExercisesThreeFragment exercisesFragment;
    private KnowledgeNewThreeFragment knowledgeThreeFragment;//课程内容
    private KnowledgeThreePayedFragment knowledgeThreePayedFragment;//已购独立

    /**
     * Requested in init with request code 1001 on API 23 and later.
     */
    String[] permissions = new String[]{Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_PHONE_STATE};

    private CoursePagerAdapter coursePagerAdapter;//适配器
    private ContentPagerAdapter contentAdapter;
    private TextView redPoint;
    private TextView x5layout_tv_count;
    /**
     * Whether the player was running when selectedKnowledge was last called; changeOtherVideo
     * falls back to it before the first playback or while the screen is in the background.
     */
    private boolean lastIsPlaying = false;

    private List<String> tabIndicators;
    private ViewPager webview_rg_viewpager;

    private SystemBarTintManager tintManager;	//高版本沉浸状态栏
    private TimerUtil knowledgeTimerUtil;//视频计时
    private Knowledge knowLedge;

    /**
     * Rates listed by SpeedPopWindow; the chosen value goes straight to mPlayer.setSpeed.
     */
    private Float[] speeds = new Float[]{0.8f, 1.0f, 1.2f, 1.5f};
    private String fileUrl;
    private String extendData;
    /**
     * Copy of the "isNext" preference, which becomes true once the user agrees to play over mobile
     * data; it is reread before each network decision because any of the dialogs may have set it
     * meanwhile.
     */
    private boolean isNext;//是否允许4G
    private boolean isNotWifi;
    private ProgressBar player_buffering;

    /**
     * Set on the player root once a stream is ready. Each event goes to the gesture detector
     * first, and when the detector reports it handled nothing else runs. Otherwise, unless the
     * screen is locked, an ACTION_UP hides the three feedback boxes, clears the volume and
     * brightness baselines and commits a pending horizontal seek.
     */
    private class RootViewOnTouchListener implements View.OnTouchListener {
        private PlayerGestureListener playerGestureListener = new PlayerGestureListener();
        final GestureDetector gestureDetector = new GestureDetector(CourseInforActivity.this, playerGestureListener);
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null && gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if (isLock) return false;
            int action = event.getAction();
            int e = action & MotionEvent.ACTION_MASK;

            switch (e) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                    brightness = -1;
                    volume = -1;
                    brightnessBox.setVisibility(View.GONE);
                    volumeBox.setVisibility(View.GONE);
                    fastForwardBox.setVisibility(View.GONE);
                    if (playerGestureListener.isToSeek()) {
                        // newPosition is in whole seconds; it is applied only when positive and
                        // more than one second away from the current position. Example: current 65
                        // s, newPosition 120 gives seekTo(120000).
                        if ((newPosition > 0) && (Math.abs(mPlayer.getCurrentPosition() / 1000 - newPosition) > 1)) {
                            mPlayer.seekTo(newPosition * 1000);
                        }
                    }
                    // Resetting to -1 leaves no pending target for the next gesture.
                    newPosition = -1;
                    break;
            }
            return false;
        }
    }

    /**
     * Seek target in whole seconds computed by onProgressSlide during a horizontal drag; -1 means
     * no target.
     */
    private int newPosition = -1;

    /**
     * Decides once per gesture what a drag controls: firstTouch is set on down, and the first
     * scroll after it fixes toSeek and volumeControl for the rest of the drag.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean firstTouch;
        private boolean volumeControl;
        private boolean toSeek;

        @Override
        public boolean onDown(MotionEvent e) {
            // Each touch down cancels the pending auto-hide timer. In locked full screen only the
            // lock icon toggles through lockState and a new hide timer starts; otherwise a tap
            // toggles the controller bar, with the lock icon following it in full screen.
            // Returning true lets the detector keep delivering scroll and tap callbacks for this
            // gesture.
            firstTouch = true;
            if (barTimer != null) {
                barTimer.cancel();
                barTimer = null;
            }
            if (mediaController != null) {
                if (isFullScreen && isLock) {
                    if (lockState == false) {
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

        /**
         * 监听触摸，区分出来是左还是右
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtils.d(TAG, "onScroll distanceX = " + distanceX + ",distanceY = " + distanceY);
            // A scroll step longer than 10 px on either axis is consumed without changing
            // anything; only smaller steps reach the seek, volume and brightness logic below.
            if ((Math.abs(distanceX) > 10) || (Math.abs(distanceY) > 10)) {  //屏蔽手抖动
                return true;
            }
            if (isLock) return super.onScroll(e1, e2, distanceX, distanceY);
            float mOldX = e1 != null ? e1.getX() : 0;
            float mOldY = e1 != null ? e1.getY() : 0;
            float deltaX = mOldX;
            float deltaY = mOldY;

            if (e2 != null) {
                deltaY = mOldY - e2.getY();
                deltaX = mOldX - e2.getX();
            }

            // The first accepted scroll fixes the mode: a mostly horizontal step means seek,
            // otherwise the starting x chooses volume on the right half of the screen width and
            // brightness on the left. Example: width 1080, vertical drag from x = 700 gives
            // volume.
            if (firstTouch) {
                playerWidth = getResources().getDisplayMetrics().widthPixels;
                toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                volumeControl = mOldX > playerWidth * 0.5f;
                firstTouch = false;
            }

            // Deltas are measured from the gesture's down point, not per step, and divided by the
            // root view's size, so they are fractions of the player area. A right swipe gives a
            // negative deltaX, so the sign flip makes it a forward seek; an upward swipe gives a
            // positive deltaY and raises volume or brightness.
            if (toSeek) {
                onProgressSlide(-deltaX / root.getWidth());
            } else {
                float percent = deltaY / root.getHeight();
                if (volumeControl) {
                    onVolumeSlide(percent);
                } else {
                    onBrightnessSlide(percent);
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * @param event
         * @return 双击播放/暂停
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Reuses the play button's click handling, so a double tap toggles playback under the
            // same checks; it is ignored while full screen is locked.
            if (isLock && isFullScreen) {
                return false;
            }
            playImg.performClick();
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }

        public boolean isToSeek() {
            return toSeek;
        }
    }

    /**
     * Translucent status is set before super.onCreate. init reads sendData from the intent before
     * the four fragments below each get it in their own Bundle, initUI binds views before
     * initPlayer and initListener use them, initContent fills the tab titles before initTab, and
     * initData runs last to install the pager adapter and start the course timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x5layout_threelevel_new);
        //移除其他activity
        XActivityManager.finishOtherActivitySame(this);
        //软键盘
        SoftKeyboardFixerForFullscreen.assistActivity(this);
        NetStateChangeReceiver.registerReceiver(this);
        init();
        initUI();
        initPlayer();
        initListener();
        initContent();
        initTab();
        exercisesFragment = new ExercisesThreeFragment();
        Bundle bundleTemp = new Bundle();
        bundleTemp.putString("sendData", sendData);
        exercisesFragment.setArguments(bundleTemp);

        replyListFragment = new ReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sendData", sendData);
        replyListFragment.setArguments(bundle);

        knowledgeThreeFragment = new KnowledgeNewThreeFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("sendData", sendData);
        knowledgeThreeFragment.setArguments(bundle2);

        knowledgeThreePayedFragment = new KnowledgeThreePayedFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("sendData", sendData);
        knowledgeThreePayedFragment.setArguments(bundle3);
        initData();
    }


    /**
     * 区分下载的类型
     *
     * @param event
     */
    public void onEventMainThread(BaseEvent event) {
        // Delivered by EventBus on the main thread. Types 8 and 12 re-resolve the address of the
        // current point when its course id matches the event, type 12 also needing getObject1 to
        // contain the knowledge id. Types 7 and 13 drop a knowledge id from the pending download
        // list, lowering the badge, and reload the address when it is the current point. Type 11
        // only drops the id from the list.
        LogUtils.e(TAG, this.toString());
        if (event == null) {
            return;
        }
        if (event.getType() == 8 || event.getType() == 12) {
            if (knowLedge == null) {
                return;
            }
            if (BaseUtil.isnull(videoUrl)) {
                return;
            }
            // Only a point already playing from the cached local address is re-resolved here;
            // online playback ignores these two event types.
            if (!videoUrl.contains("127.0.0.1")) {
                return;
            }
            if (event.getObject() == null) {
                return;
            }
            if (event.getObject() instanceof String) {
                if (!((String) event.getObject()).equals(knowLedge.getCourseid())) {
                    return;
                }
                if (event.getType() == 12) {
                    if (event.getObject1() instanceof String) {
                        if (!((String) event.getObject1()).contains(knowLedge.getKnowledgeid())) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // The position is saved before re-resolving because initPlayVideoInfor may switch
                // to a different address, which restores the position from this preference.
                if (mPlayer != null) {
                    if (!BaseUtil.isnull(videoUrl)) {
                        if ("VIDEO".equals(knowLedge.getWeiketype())) {
                            videoPosition = (int) mPlayer.getCurrentPosition();
                            PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), videoPosition, CourseInforActivity.this);
                        }
                    }

                }
                initPlayVideoInfor(knowLedge);
            }
        } else if (event.getType() == 7 || event.getType() == 13) {
            if (event.getObject() == null) {
                return;
            }
            // The knowledge id may arrive either inside an EventObjct or as a plain String;
            // anything else leaves it empty and the event is dropped.
            String knowledgeid = "";
            if (event.getObject() instanceof EventObjct) {
                EventObjct object = (EventObjct) event.getObject();
                knowledgeid = object.getKnowledgeId();
            }
            if (event.getObject() instanceof String) {
                knowledgeid = (String) event.getObject();
            }
            if (BaseUtil.isnull(knowledgeid)) {
                return;
            }
            if (undownloadidList == null) {
                undownloadidList = new CopyOnWriteArrayList<>();
            }
            if (undownloadidList.contains(knowledgeid)) {
                // remove returns false when the id was already taken out, so the badge goes down
                // at most once per queued id.
                boolean b = undownloadidList.remove(knowledgeid);
                if (b) {
                    operaNowDownloadNum(-1);
                }
            }
            //涉及当前播放的知识点时重新获取播放地址
            if (knowLedge != null && knowLedge.getKnowledgeid().equals(knowledgeid)) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        if ("VIDEO".equals(knowLedge.getWeiketype())) {
                            videoPosition = (int) mPlayer.getCurrentPosition();
                            PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), videoPosition, CourseInforActivity.this);
                        }
                    }
                }
                // Re-resolving lets a point whose download just changed state switch to the local
                // copy or back to the online address.
                initPlayVideoInfor(knowLedge);
            }
        } else if (event.getType() == 11) {
            if (event.getObject() == null) {
                return;
            }
            if (!(event.getObject() instanceof EventObjct)) {
                return;
            }
            EventObjct object = (EventObjct) event.getObject();
            String knowledgeid = object.getKnowledgeId();
            if (BaseUtil.isnull(knowledgeid)) {
                return;
            }
            // A list created here is empty, so it cannot hold the id and the method stops.
            if (undownloadidList == null) {
                undownloadidList = new CopyOnWriteArrayList<>();
                return;
            }
            if (undownloadidList.contains(knowledgeid)) {
                boolean b = undownloadidList.remove(knowledgeid);
                if (b) {
                    operaNowDownloadNum(-1);
                }
            }
        }
    }

    /**
     * 改变正在下载的个数
     * 1、在视频中下载
     * 2、在我的课程下载
     *
     * @param i
     */
    public void operaNowDownloadNum(int i) {
        // Adds i, in practice -1, to the badge count; at zero or below the badge is hidden, and
        // onResume later recounts from the database.
        nowDownloadNum = nowDownloadNum + i;
        if (nowDownloadNum > 0) {
            x5layout_tv_count.setVisibility(View.VISIBLE);
            x5layout_tv_count.setText("" + nowDownloadNum);
        } else {
            x5layout_tv_count.setVisibility(View.GONE);
        }
    }

    /**
     * 知识点选择
     *
     * @param knowLedge
     */
    public void selectedKnowledge(Knowledge knowLedge) {
        if (mPlayer != null) {
            // Captured before anything stops the player, so changeOtherVideo can resume the new
            // point in the same state. Reselecting the current point changes nothing else, whether
            // or not it is playing.
            lastIsPlaying = mPlayer.isPlaying();
        }
        if (knowLedge == this.knowLedge) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                return;
            }
        } else {
            if (replyListFragment != null) {
                replyListFragment.selectKnowledge(knowLedge);
            }
            if (this.knowLedge != null) {
                // The outgoing point's study time is written while this.knowLedge still refers to
                // it, since destroyKnowledgeStudyTime looks the record up through that field.
                destroyKnowledgeStudyTime();
            }
            if (mPlayer != null && mPlayer.getCurrentMediaPlayer() != null) {
                videoPosition = (int) mPlayer.getCurrentPosition();
                if (this.knowLedge != null) {
                    // The outgoing position is saved only when playback has not ended and the
                    // position lies strictly between 0 and the duration; after an end the stored
                    // value stays at the 0 that STATE_ENDED wrote.
                    if (mPlayer.getPlaybackState() != Player.STATE_ENDED) {
                        if (mPlayer.getDuration() > 0) {
                            if (videoPosition > 0) {
                                if (videoPosition < mPlayer.getDuration()) {
                                    PrefUtils.putInt("CourseInforPos_" + this.knowLedge.getId(), videoPosition, CourseInforActivity.this);
                                }
                            }
                        }
                    }
                }
                mPlayer.stopPlayback();
                // Clearing the address makes the next changeOtherVideo call load a new one even if
                // two points share the same address.
                videoUrl = "";
            }
            this.knowLedge = knowLedge;//切换当前知识点
            if (mContext == null) {
                return;
            }
            // The runnable reads this.knowLedge when it runs, so it sees the newest selection.
            // Non-video points show view_holder1, and both they and points whose canWatch is "0"
            // keep videoUrl empty so play clicks return early; a point without a weikeid keeps its
            // previous empty address.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleTxt.setText("");
                    setPlayImageType();
                    //非视频类型隐藏播放区域
                    if (!"VIDEO".equals(CourseInforActivity.this.knowLedge.getWeiketype())) {
                        view_holder1.setVisibility(View.VISIBLE);
                        videoUrl = "";
                        return;
                    } else {
                        view_holder1.setVisibility(View.GONE);
                    }
                    // Uses the weike name when the point has no type, otherwise the point's own
                    // name.
                    titleTxt.setText(BaseUtil.isnull(CourseInforActivity.this.knowLedge.getType()) ? CourseInforActivity.this.knowLedge.getWeikename() : CourseInforActivity.this.knowLedge.getName());
                    if ("0".equals(CourseInforActivity.this.knowLedge.getCanWatch())) {
                        videoUrl = "";
                        return;
                    } else if (BaseUtil.isnull(CourseInforActivity.this.knowLedge.getWeikeid())) {
                        return;
                    }
                    //知识点切换，获取播放地址
                    initPlayVideoInfor(CourseInforActivity.this.knowLedge);
                }
            });
        }
    }

    /**
     * 切换播放地址，切换知识点调用 1、如果有本地文件，直接用本地；2、取muUrl;3、取weikeid
     *
     * @param knowledge
     */
    private void initPlayVideoInfor(Knowledge knowledge) {
        //1、如果有本地文件，直接用本地
        WhereBuilder b = WhereBuilder.b("knowledgeId", "=", knowledge.getId());
        // Looks up the download record by the point's id; a type "2" record with a request URL is
        // played from that URL and no network lookup happens.
        DownLoadFileInfor obj = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, b);
        if (obj != null) {
            if ("2".equals(obj.getType())) {
                String requestURL = obj.getRequestURL();
                if (!BaseUtil.isnull(requestURL)) {
                    changeOtherVideo(requestURL);
                    return;
                } else {
                    //已下载但没有播放源，可能是下载异常，删除下载记录及文件
                    DownInforDbHelper.getInstance().deleteData(obj);
                    // A type "2" record without a request URL is deleted, together with the
                    // directory holding its file path, that is everything up to the path's last
                    // '/'.
                    String filePath = obj.getFilePath();
                    File file = new File(filePath);
                    if (file.exists()) {
                        FileUtils.deleteFile(new File(filePath.substring(0, filePath.lastIndexOf("/"))), false);
                    }
                    if (!BaseUtil.isnull(obj.getCourseId())) {
                        // The event goes out only when the record carries a course id.
                        EventBus.getDefault().post(new BaseEvent(11, obj.getCourseId()));
                    }
                }
            }
        }
        //获取视频地址：2、取muUrl;
        if (!BaseUtil.isnull(knowledge.getMuPlistUrl())) {
            changeOtherVideo(knowledge.getMuPlistUrl());
            return;
        } else {
            //3、取weikeid
            getMuUrl(knowledge.getWeikeid(), "2", knowledge);
        }
    }

    /**
     * 获取播放地址
     *
     * @param obj
     */
    private void getMuUrl(String id, String flag, Object obj) {
        // flag "1" marks a lookup for downloading and "2" one for playback;
        // callBackForServerSuccess and callBackForServerFailed read the flag back from the request
        // params to pick their branch, and obj returns as data.getObject().
        BaseHttpInformation http = BaseHttpInformation.GET_VIDEO_PATH;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ticket", APPAplication.getInstance().getTicket());
        hashMap.put("weikeId", id);
        hashMap.put("flag", flag);
        NetManager.getInstanse().requestDataObject(http, hashMap, this, obj);
    }

    /**
     * 点击下载
     *
     * @param knowledge
     */
    public void MakeStartDown(Knowledge knowledge) {
        // Requires a point with an id. Audio and video without a known address take two steps: the
        // lookup is sent and the server callback resumes with downLoadAudioFile or downLoadHLsFile
        // after storing the address on the same Knowledge. Other weike types are ignored.
        if (knowledge == null) {
            return;
        }
        if (BaseUtil.isnull(knowledge.getId())) {
            return;
        }
        if ("AUDIO".equals(knowledge.getWeiketype())) {
            //没有音频地址时先获取
            if (BaseUtil.isnull(knowledge.getMuPlistUrl())) {
                getMp3(knowledge);
                return;
            } else {
                downLoadAudioFile(knowledge);
            }
        } else if ("VIDEO".equals(knowledge.getWeiketype())) {
            //没有视频地址时先获取
            if (BaseUtil.isnull(knowledge.getMuPlistUrl())) {
                getMuUrl(knowledge.getWeikeid(), "1", knowledge);
                return;
            } else {
                downLoadHLsFile(knowledge);
            }
        }
    }

    /**
     * 获取mp3地址
     *
     * @param knowledge
     */
    private void getMp3(Knowledge knowledge) {
        // The answer is handled in the GET_AUDIO_INFO branch of callBackForServerSuccess, which
        // needs a data object holding audioDownloadUrl.
        BaseHttpInformation http = BaseHttpInformation.GET_AUDIO_INFO;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", knowledge.getKnowledgeid());
        hashMap.put("gusertype", "ROLE_STUDENT");
        hashMap.put("ticket", APPAplication.getInstance().getTicket());
        NetManager.getInstanse().requestDataObject(http, hashMap, this, knowledge);
    }

    /**
     * 视频下载：创建或更新下载项，并发起下载
     */
    private void downLoadHLsFile(Knowledge knowledge) {
        WhereBuilder b = WhereBuilder.b("knowledgeId", "=", knowledge.getId());
        // Reuses any record for this point; only when none exists is one built with the "ts"
        // extension under a per-course, per-point folder of the videos directory on external
        // storage.
        DownLoadFileInfor obj = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, b);
        if (obj == null) {
            //新建下载项
            int resolutionByIndex = PrefUtils.getInt("clarity", 0, this);
            String filePath = FileUtils.getSDPath() + "/GlodonVideos/";
            DownloadManager.getInstance();
            filePath = filePath + knowledge.getCourseid() + "/" + knowledge.getId();
            String bookid = ""; //知识点的章节目录id key
            obj = new DownLoadFileInfor(
                    knowledge.getCourseid(),
                    knowledge.getCapterid(),
                    knowledge.getKnowledgeid(),
                    knowledge.getMuPlistUrl(),
                    knowledge.getName(),
                    "",
                    "",
                    knowledge.getCoursename(),
                    filePath, "",
                    "", knowledge.getMuPlistUrl(),
                    knowledge.getImgUrl(), 0,
                    "1",
                    "4", 0, "ts",
                    0, knowledge.getSectionid(),
                    knowledge.getParentId(),
                    knowledge.getCapterName(),
                    knowledge.getSectionName(),
                    knowledge.getParentName(),
                    bookid,
                    knowledge.getWeikeid(),
                    knowledge.getWeikename(),
                    knowledge.getIdFullPath(),
                    knowledge.getMuPlistUrl(),
                    "1");
            // The clarity index comes from the "clarity" preference, 0 when unset, and travels
            // with the record to downloadHLS.
            obj.setResolutionByIndex(resolutionByIndex);
            boolean saveOrUpdate = DownInforDbHelper.getInstance().saveOrUpdate(obj);
            if (!saveOrUpdate) {
                // When the save fails the content fragment is told through notifyFail and no
                // download starts.
                notifyFail(knowledge);
                return;
            }
        } else {
            // An existing record is only set back to state "4" and keeps its stored path and
            // clarity.
            obj.setState("4");
            DownInforDbHelper.getInstance().updateData(obj);
        }
        // undownloadidList keeps the badge honest: message 3 raises nowDownloadNum on the main
        // thread only the first time an id is queued, so restarting a download does not count it
        // twice.
        if (!undownloadidList.contains(knowledge.getKnowledgeid())) {
            Message m = mHandler.obtainMessage();
            m.what = 3;
            mHandler.sendMessage(m);
            undownloadidList.add(knowledge.getKnowledgeid());
        }
        // The record's path and clarity are used, so a restarted download continues in the folder
        // chosen when the record was first made.
        DownloadManager.getInstance().downloadHLS(knowledge.getMuPlistUrl(), obj.getFilePath(), obj.getResolutionByIndex());
    }

    /**
     * 下载mp3
     *
     * @param knowledge
     */
    private void downLoadAudioFile(Knowledge knowledge) {
        // Audio goes to the files directory on external storage, in the same course/point layout
        // as videos.
        String filePath = FileUtils.getSDPath() + "/GlodonFiles/";
        DownloadManager.getInstance();
        filePath = filePath + knowledge.getCourseid() + "/" + knowledge.getId();
        String bookid = ""; //知识点的章节目录id key
        // At the five-task limit a toast is shown and no download starts, as in the file variant.
        if (DownloadManager.getInstance().isTASKFullFile(knowledge.getMuPlistUrl())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(mContext, "亲，最多只能同时下载5个呦~");
                }
            });
            return;
        }
        WhereBuilder b = WhereBuilder.b("knowledgeId", "=", knowledge.getId());
        DownLoadFileInfor obj = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, b);
        if (obj == null) {
            //新建下载项
            obj = new DownLoadFileInfor(
                    knowledge.getCourseid(),
                    knowledge.getCapterid(),
                    knowledge.getKnowledgeid(),
                    knowledge.getMuPlistUrl(),
                    knowledge.getName(),
                    "",
                    "",
                    knowledge.getCoursename(),
                    filePath, "",
                    "", knowledge.getMuPlistUrl(),
                    knowledge.getImgUrl(), 0,
                    "1",
                    "4", 0, "mp3",
                    0, knowledge.getSectionid(),
                    knowledge.getParentId(),
                    knowledge.getCapterName(),
                    knowledge.getSectionName(),
                    knowledge.getParentName(),
                    bookid,
                    knowledge.getWeikeid(),
                    knowledge.getWeikename(),
                    knowledge.getIdFullPath(),
                    knowledge.getMuPlistUrl(),
                    "1");
            // Description and duration are copied only when the audio details were fetched, as
            // GET_AUDIO_INFO does before calling here.
            if (knowledge.getAudio() != null) {
                obj.setAudioDescription(knowledge.getAudio().getAudioDescription());
                obj.setTotleTime(knowledge.getAudio().getWeikeDuration());
            }
            boolean saveOrUpdate = DownInforDbHelper.getInstance().saveOrUpdate(obj);
            if (!saveOrUpdate) {
                notifyFail(knowledge);
                return;
            }
        } else {
            obj.setState("4");
            DownInforDbHelper.getInstance().updateData(obj);
        }

        if (!undownloadidList.contains(knowledge.getKnowledgeid())) {
            Message m = mHandler.obtainMessage();
            m.what = 3;
            mHandler.sendMessage(m);
            undownloadidList.add(knowledge.getKnowledgeid());
        }
        DownloadManager.getInstance().downloadFile(knowledge.getMuPlistUrl(), obj.getFilePath());
    }

    /**
     * @param knowledge 文件类知识点
     * @note 以地址的扩展名作为文件类型，没有扩展名则提示下载异常
     */
    private void downLoadWeikiFile(Knowledge knowledge) {
        // The extension is the last piece after splitting the address on dots; an address without
        // a dot yields one piece and leaves type empty, which aborts with the download-error
        // toast. Example: ".../notes.pdf" gives "pdf".
        String type = "";
        if (!BaseUtil.isnull(knowledge.getMuPlistUrl())) {
            if (knowledge.getMuPlistUrl().split("\\.") != null) {
                if (knowledge.getMuPlistUrl().split("\\.").length >= 2) {
                    for (String str : knowledge.getMuPlistUrl().split("\\.")) {
                        type = str;
                    }
                }
            }
        }
        if (BaseUtil.isnull(type)) {
            ToastNoRepeatUtil.showToast(mContext, "下载异常");
            return;
        }
        String filePath = FileUtils.getSDPath() + "/GlodonFiles/";
        DownloadManager.getInstance();
        filePath = filePath + knowledge.getCourseid() + "/" + knowledge.getId();
        String bookid = ""; //知识点的章节目录id key
        // The same five-task limit as audio downloads: a toast and no download.
        if (DownloadManager.getInstance().isTASKFullFile(knowledge.getMuPlistUrl())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastNoRepeatUtil.showToast(mContext, "亲，最多只能同时下载5个呦~");
                }
            });
            return;
        }
        WhereBuilder b = WhereBuilder.b("knowledgeId", "=", knowledge.getId());
        DownLoadFileInfor obj = DownInforDbHelper.getInstance().findFirstDataByCondition(DownLoadFileInfor.class, b);
        if (obj == null) {
            //打包成下载项
            obj = new DownLoadFileInfor(
                    knowledge.getCourseid(),
                    knowledge.getCapterid(),
                    knowledge.getKnowledgeid(),
                    knowledge.getMuPlistUrl(),
                    knowledge.getName(),
                    "",
                    "",
                    knowledge.getCoursename(),
                    filePath, "",
                    "", knowledge.getMuPlistUrl(),
                    knowledge.getImgUrl(), 0,
                    "1",
                    "4", 0,
                    type,
                    0, knowledge.getSectionid(),
                    knowledge.getParentId(),
                    knowledge.getCapterName(),
                    knowledge.getSectionName(),
                    knowledge.getParentName(),
                    bookid,
                    knowledge.getWeikeid(),
                    knowledge.getWeikename(),
                    knowledge.getIdFullPath(),
                    knowledge.getMuPlistUrl(),
                    "1");
            boolean saveOrUpdate = DownInforDbHelper.getInstance().saveOrUpdate(obj);
            if (!saveOrUpdate) {
                notifyFail(knowledge);
                return;
            }
        } else {
            obj.setState("4");
            DownInforDbHelper.getInstance().updateData(obj);
        }
        if (!undownloadidList.contains(knowledge.getKnowledgeid())) {
            Message m = mHandler.obtainMessage();
            m.what = 3;
            mHandler.sendMessage(m);
            undownloadidList.add(knowledge.getKnowledgeid());
        }
        DownloadManager.getInstance().downloadFile(knowledge.getMuPlistUrl(), obj.getFilePath());
    }

    /**
     * 切换播放地址，地址未变化时不处理
     *
     * @param videoUrl
     */
    private void changeOtherVideo(String videoUrl) {
        LogUtils.i(TAG, "视频地址变化前：" + this.videoUrl + "\n" + "视频地址变化后：" + videoUrl);
        // An unchanged address is ignored, so repeated lookups for the same point do not restart
        // the player.
        if (videoUrl.equals(this.videoUrl)) {
            return;
        }
        this.videoUrl = videoUrl;
        LogUtils.i(TAG, videoPosition + ":position");
        // The clarity picker appears only for video addresses and only in full screen; the label
        // resets to auto for every new address.
        if (BaseUtil.isVideoURL(this.videoUrl) && CourseInforActivity.isFullScreen) {
            clarity.setVisibility(View.VISIBLE);
        } else {
            clarity.setVisibility(View.GONE);
        }
        reload.setVisibility(View.GONE);
        clarity.setText("自动");
        //1、获取本地保存的进度，继续播放
        videoPosition = PrefUtils.getInt("CourseInforPos_" + knowLedge.getId(), 0, mContext);
        // Once playback has begun at least once and the screen is in front, a new address plays at
        // once; otherwise it plays only if the player was running when selectedKnowledge was
        // called.
        if (!isFrist && isFront) {
            startPlayVideo(true);
        } else {
            startPlayVideo(lastIsPlaying);
        }
    }

    /**
     * The adapter is installed before parsing, so tabs appear even when sendData is missing or not
     * JSON. The ticket, userId and createDays go into the application singleton, where the
     * requests here read the ticket. Without a courseInfo id no course timer starts, so onPause
     * has nothing to save.
     */
    private void initData() {
        x5layout_fm.setVisibility(View.VISIBLE);
        coursePagerAdapter = new CoursePagerAdapter(CourseInforActivity.this, getSupportFragmentManager());
        webview_rg_viewpager.setAdapter(coursePagerAdapter);
        try {
            if (BaseUtil.isnull(sendData)) {
                return;
            }
            mJsonObject = new JSONObject(sendData);
            if (mJsonObject != null) {
                APPAplication.getInstance().setTicket(mJsonObject.optString("ticket"));
                APPAplication.getInstance().setUserid(mJsonObject.optString("userId"));
                APPAplication.getInstance().setBookdata(mJsonObject.optLong("createDays", 0));
                if (mJsonObject.optJSONObject("courseInfo") != null) {
                    courseId = mJsonObject.optJSONObject("courseInfo").optString("id");
                    courseName = mJsonObject.optJSONObject("courseInfo").optString("courseName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (BaseUtil.isnull(courseId)) {
            return;
        }
        startCourseStudyTime(courseId);
    }

    /**
     * Loudness multiplier last chosen in VoicePopWindow; it is reapplied on every STATE_READY
     * because the effect is bound to the current player's audio session.
     */
    private float loudnessEnhancerVoice = 1.0f;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * Releases any earlier enhancer and builds a new one on the current audio session. The target
     * gain is voice × 500 millibels, so 2 gives 1000 mB and 3 gives 1500 mB, while 1.0 leaves the
     * effect disabled. Exceptions from building or configuring the effect are caught and printed.
     */
    private void setVoice(float voice) {
        loudnessEnhancerVoice = voice;
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (mPlayer != null) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(mPlayer.getCurrentMediaPlayer().getAudioSessionId());
                if (loudnessEnhancer != null) {
                    if (voice != 1.0f) {
                        int targetGain = (int) (voice * 500);
                        loudnessEnhancer.setTargetGain(targetGain);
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
            // The loudness popup is built once and reused; each choice updates the button text and
            // calls setVoice.
            if (voicePopWindow == null) {
                voicePopWindow = new VoicePopWindow(this, voices, new VoicePopWindow.VoiceOnclickListner() {
                    @Override
                    public void onClick(String content, float position) {
                        rl_fullscreen_voice.setText(content);
                        setVoice(position);
                    }
                });
            }
            voicePopWindow.showPopupWindow(mRoot);
        } else if (v == screen_Full_Icon) {
            if (mediaController == null) {
                return;
            }
            // Rotation is allowed for cached playback, or online once the controller knows the
            // available resolutions.
            if (!videoUrl.contains("127.0.0.1") && mediaController.getAvailableResolution() == null) {
                return;
            }

            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }
            if (speedPopWindow != null && speedPopWindow.isShowing()) {
                speedPopWindow.dismiss();
            }
            // Only the orientation request is made here; the layout itself switches in
            // onConfigurationChanged when the orientation changes.
            if (screenSwitchUtils.getRegistered()) {
                screenSwitchUtils.toggleScreen();
            }


        } else if (v == rl_fullscreen_speed) {
            if (speedPopWindow == null) {
                speedPopWindow = new SpeedPopWindow(this, speeds, new SpeedPopWindow.speedOnclickListner() {
                    @Override
                    public void onClick(String content, float position) {
                        if (mPlayer == null) {
                            return;
                        }
                        rl_fullscreen_speed.setText(content);
                        mPlayer.setSpeed(position);
                    }
                });
            }
            speedPopWindow.showPopupWindow(mRoot);
        } else if (v == rl_fullscreen_focus) {
            return;
        } else if (v == back) {
            // Routes the back button through onKeyDown, whose back branch never reads the event,
            // so null is passed.
            this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        } else if (v == clarity) {
            if (mediaController == null) return;
            if (mediaController.getAvailableResolution() == null) return;
            // A new popup is built on every click and preselects the current track, or -1 without
            // a player. The chosen track is applied at once and stored in "clarity", which
            // STATE_READY reapplies to later streams.
            popWindow = new ClarityPopWindow(this, mediaController.getAvailableResolution(), new ClarityPopWindow.ClarityCallBack() {
                @Override
                public void clarityInfo(String content, int track) {
                    clarity.setText(content);
                    if (mPlayer != null) {
                        mPlayer.updateVideoTrack(track);
                        PrefUtils.putInt("clarity", track, CourseInforActivity.this);
                    }
                }
            });
            popWindow.setCurrentItem(mPlayer == null ? -1 : mPlayer.getVideoTrack());
            popWindow.showPopupWindow(mRoot);
        } else if (v == lockImg) {
            // Locking hides the bars and stops orientation sensing, so rotating the device cannot
            // leave full screen; unlocking restores both.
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
        } else if ((v == playImg) || (v == btn_play_ly)) {
            // playImg's tag holds the point's weike type, set in setPlayImageType; a non-empty tag
            // other than VIDEO makes the click do nothing.
            String weiketype = (String) playImg.getTag();
            if (!BaseUtil.isnull(weiketype)) {
                if (!"VIDEO".equals(weiketype)) {
                    return;
                }
            }
            if (knowLedge == null) {
                return;
            }
            if (mPlayer == null) {
                return;
            }
            if (BaseUtil.isnull(videoUrl)) {
                return;
            }
            if (mPlayer == null) {
                return;
            }

            // A canWatch of "0" shows the contact dialog instead of playing.
            if ("0".equals(knowLedge.getCanWatch())) {
                if (contactDialog == null) {
                    contactDialog = new ContactDialog(this);
                }
                contactDialog.show();
            } else {
                // Starting goes through checkNetAndShow for the mobile-data prompt. Pausing also
                // calls initPlayVideoInfor: with an unchanged address it stops inside
                // changeOtherVideo, and if a download finished meanwhile it switches to the local
                // copy.
                if (!mPlayer.isPlaying()) {
                    checkNetAndShow(true);
                } else {
                    mediaController.pause();
                    playImg.setVisibility(View.VISIBLE);
                    initPlayVideoInfor(knowLedge);
                }
            }
        } else if (v == downloadImg) {
            Intent intent = new Intent(this, MyDownLoadCourseListActivity.class);
            this.startActivity(intent);
        }

    }

    /**
     * 开始播放视频
     *
     * @param immediatelyplay 是否立刻开始播放，如果为false，会执行一次seekto，将界面进度滚动条移动过去
     */
    private void startPlayVideo(boolean immediatelyplay) {
        // Acts only while the screen is in front. setUrl and the seek happen only when the address
        // differs from the player's, so resuming the same stream keeps its position; with
        // immediatelyplay false the stream is loaded and positioned but not started.
        Log.d(TAG, "startPlayVideo immediatelyplay = " + immediatelyplay);
        if (mPlayer != null && !BaseUtil.isnull(videoUrl)) {
            if (isFront) {
                mPlayer.setBufferingLoadEnable(true);
                if (!videoUrl.equals(mPlayer.getVideoUrl())) {
                    mPlayer.setUrl(videoUrl);
                    mPlayer.seekTo(videoPosition);
                    mediaController.setProgress(videoPosition);
                }

                if (immediatelyplay) {
                    if (videoUrl.contains("127.0.0.1")) {
                        ToastNoRepeatUtil.showToast(CourseInforActivity.this, "播放缓存的视频~");
                    }
                    playPlayer();
                }
            }
        }

    }

    private void initListener() {
        screen_Full_Icon.setOnClickListener(this);
        back.setOnClickListener(this);
        clarity.setOnClickListener(this);
        lockImg.setOnClickListener(this);
        playImg.setOnClickListener(this);
        btn_play_ly.setOnClickListener(this);
        downloadImg.setOnClickListener(this);
        reload.setOnClickListener(this);
        rl_fullscreen_speed.setOnClickListener(this);
        rl_fullscreen_voice.setOnClickListener(this);
        webview_rg_viewpager.setOnPageChangeListener(new PageChangeListener());
    }

    //设置状态栏透明
    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    //开启状态栏着色
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }

    }

    /**
     * The tint manager is created lazily here when setStatusBarColor has not made one yet.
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
        screenSwitchUtils = ScreenSwitchUtils.init(this);
        // Initial width for the gesture split; onScroll rereads it at each gesture because
        // rotation changes it.
        playerWidth = getResources().getDisplayMetrics().widthPixels;
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // Read once; the stream's maximum does not change while the screen is open.
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        //视频相关
        mViewHolder = findViewById(R.id.view_holder);
        mediaController = findViewById(R.id.media_controller_bar);
        mediaController.setTimerListner(this);
        mRoot = findViewById(R.id.root);
        root = findViewById(R.id.tv_top_root);
        header = findViewById(R.id.tv_top_header);
        headerLy = findViewById(R.id.tv_top_header_ly);
        x5layout_fm = findViewById(R.id.x5layout_fm);
        x5layout_tabLayout = findViewById(R.id.x5layout_tabLayout);
        view_holder1 = findViewById(R.id.view_holder1);


        clarity = mediaController.findViewById(R.id.rl_fullscreen_clarity);
        rl_fullscreen_focus = mediaController.findViewById(R.id.rl_fullscreen_focus);
        screen_Full_Icon = mediaController.findViewById(R.id.ibtn_screen_control);
        btn_play_ly = mediaController.findViewById(R.id.btn_play_ly);
        rl_fullscreen_speed = mediaController.findViewById(R.id.rl_fullscreen_speed);
        rl_fullscreen_voice = mediaController.findViewById(R.id.rl_fullscreen_voice);
        back = findViewById(R.id.tv_top_back);
        brightnessTxt = findViewById(R.id.app_video_brightness);
        volumeTxt = findViewById(R.id.app_video_volume);
        fastForwardTxt = findViewById(R.id.app_video_fastForward);
        fastForwardTarget = findViewById(R.id.app_video_fastForward_target);
        fastForwardAll = findViewById(R.id.app_video_fastForward_all);
        titleTxt = findViewById(R.id.tv_top_title);

        volumeIcon = findViewById(R.id.app_video_volume_icon);

        redPoint = findViewById(R.id.tv_top_red_point);
        x5layout_tv_count = findViewById(R.id.x5layout_tv_count);
        playImg = findViewById(R.id.tv_top_play);
        lockImg = findViewById(R.id.tv_top_lock);
        downloadImg = findViewById(R.id.tv_top_download);
        brightnessBox = findViewById(R.id.app_video_brightness_box);
        reload = findViewById(R.id.tv_top_reload);
        volumeBox = findViewById(R.id.app_video_volume_box);
        fastForwardBox = findViewById(R.id.app_video_fastForward_box);
        // Speed, loudness, clarity and lock controls start hidden because the screen opens in
        // portrait; changeToBigFull shows them.
        rl_fullscreen_speed.setVisibility(View.GONE);
        rl_fullscreen_voice.setVisibility(View.GONE);
        clarity.setVisibility(View.GONE);
        lockImg.setVisibility(View.GONE);
        playImg.setVisibility(View.VISIBLE);

        //初始化ViewPager
        webview_rg_viewpager = findViewById(R.id.webview_rg_viewpager);
        // 通过setOffscreenPageLimit(4)设置预加载页面数
        webview_rg_viewpager.setOffscreenPageLimit(4);

        player_buffering = findViewById(R.id.player_buffering);
        surfaceview = findViewById(R.id.surfaceview);
    }

    /**
     * Maps the network type from NetWorkUtils.getAPNType: 1 gives 0, 2 gives 1, anything else 2.
     */
    private int getCurrentItem() {
        int netWorkType = NetWorkUtils.getAPNType(this);
        if (netWorkType == 1) {
            return 0;
        } else if (netWorkType == 2) {
            return 1;
        } else {
            return 2;
        }
    }

    /***不管当前处于什么状态，都重播**/
    private void tryToPlayOther(String url) {
        // The position is read before stopPlayback and release tear the stream down.
        videoPosition = (int) mPlayer.getCurrentPosition();
        LogUtils.i(TAG, "getCurrentPosition+" + videoPosition);
        mPlayer.stopPlayback();
        mPlayer.release();
        mPlayer.setUrl(url);
        startPlayVideo(false);
    }


    /**
     * Returns to portrait: the player area becomes 202 dp tall and the header gets a 20 dp top
     * margin that full screen drops. Leaving full screen also unlocks and restarts orientation
     * sensing, so a lock set in landscape never carries into portrait.
     */
    private void changeTosmallFull() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        //非全屏的播放代码
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screen_Full_Icon.setImageResource(R.drawable.task_video_amplification);
        clarity.setVisibility(View.GONE);
        lockImg.setVisibility(View.GONE);
        rl_fullscreen_speed.setVisibility(View.GONE);
        rl_fullscreen_voice.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(CourseInforActivity.this, 202));
        lp.setMargins(0, 0, 0, 0);
        mRoot.setLayoutParams(lp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen = false;
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(CourseInforActivity.this, 40));
        relParams.setMargins(0, DensityUtil.dip2px(CourseInforActivity.this, 20), 0, 0);
        headerLy.setLayoutParams(relParams);
        hideOuterAfterFiveSeconds();
        lockImg.setImageResource(R.drawable.video_unlock);
        isLock = false;
        screenSwitchUtils.start(this);//旋转屏开启
    }

    /**
     * Enters landscape full screen: the player fills the window, the header loses its top margin,
     * and the speed, loudness and lock controls appear, with clarity only for video addresses.
     */
    private void changeToBigFull() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screen_Full_Icon.setImageResource(R.drawable.task_video_reduction);
        lockImg.setVisibility(View.VISIBLE);
        rl_fullscreen_speed.setVisibility(View.VISIBLE);
        rl_fullscreen_voice.setVisibility(View.VISIBLE);
        if (BaseUtil.isVideoURL(videoUrl)) {
            clarity.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lps.setMargins(0, 0, 0, 0);
        mRoot.setLayoutParams(lps);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFullScreen = true;
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(CourseInforActivity.this, 40));
        relParams.setMargins(0, 0, 0, 0);
        headerLy.setLayoutParams(relParams);
        hideOuterAfterFiveSeconds();
    }

    /**
     * Each call replaces any pending timer, so the five-second countdown restarts from the latest
     * interaction. Non-video points never start one, which leaves their header in place.
     */
    private void hideOuterAfterFiveSeconds() {
        if (knowLedge != null) {
            if ("VIDEO".equals(knowLedge.getWeiketype())) {
                if (barTimer != null) {
                    barTimer.cancel();
                    barTimer = null;
                }
                barTimer = new Timer();
                barTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaController == null) {
                            return;
                        }
                        // TimerTask runs on the timer's own thread, so the view changes are posted
                        // to the controller's main-thread handler.
                        mediaController.getMainThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideScreenbar();
                                if (CourseInforActivity.isFullScreen) {
                                    lockState = false;
                                    lockImg.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }, 5 * 1000);
            }
        }

    }


    /**
     * Titles for the three pages: content, exercises and rating; ContentPagerAdapter takes its
     * page count and titles from this list.
     */
    private void initContent() {
        tabIndicators = new ArrayList<String>();
        tabIndicators.add("内容");
        tabIndicators.add("习题");
        tabIndicators.add("评分");
    }

    /**
     * 功能简述：初始化Tablayout 逻辑：
     */
    private void initTab() {
        // Unselected tab text is grey (147, 147, 147) and the selected text orange (255, 104, 62).
        x5layout_tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);// 设置tab模式为可滚动
        x5layout_tabLayout.setTabTextColors(Color.argb(255, 147, 147, 147), Color.argb(255, 255, 104, 62));// 设置tab文字颜色
        x5layout_tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.yellow));// 设置tab指示器颜色
        ViewCompat.setElevation(x5layout_tabLayout, 20);
        x5layout_tabLayout.setupWithViewPager(webview_rg_viewpager);// 将TabLayout和ViewPager关联起来
    }

    public KnowledgeThreePayedFragment getKnowledgeThreePayedFragment() {
        return knowledgeThreePayedFragment;
    }

    public KnowledgeNewThreeFragment getKnowledgeThreeFragment() {
        return knowledgeThreeFragment;
    }

    public ExercisesThreeFragment getExercisesFragment() {
        return exercisesFragment;
    }

    public ReplyListFragment getReplyListFragment() {
        return replyListFragment;
    }

    public boolean isPayed() {
        return isPayed;
    }

    public void setPayed(boolean payed) {
        isPayed = payed;
    }

    /**
     * Read from the "isPayed" intent extra; it decides which content fragment receives
     * autoNextVideo, and notifyFail reaches the content fragment only when it is false.
     */
    private boolean isPayed = false;//包购买已购独立的课程

    /**
     * Page 0 is the paid or unpaid content fragment depending on isPayed, page 1 the exercises and
     * page 2 the replies; any higher index also returns the replies fragment.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return isPayed ? knowledgeThreePayedFragment : knowledgeThreeFragment;
            } else if (position == 1) {
                return exercisesFragment;
            } else if (position == 2) {
                return replyListFragment;
            } else {
                return replyListFragment;
            }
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


    public List<String> getTabIndicators() {
        return tabIndicators;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int positionOffsetPixels, float positionOffset, int tabPosition) {
        }

        /**
         * Closes the soft keyboard whenever another page is selected, so typing in one tab does
         * not leave the keyboard over the next.
         */
        public void onPageSelected(int arg0) {
            BaseUtil.KeyBoardClose(titleTxt);
        }
    }

    private void initPlayer() {
        if (mPlayer == null) {
            // Built once; the controller gets the player, the play button and the buffering
            // spinner, and routes its play, pause and seek actions back through the callbacks
            // below.
            mPlayer = new DMPlayer(this);
            mediaController.setMediaPlayer(mPlayer);
            mediaController.setPlayBtn(playImg);
            mediaController.setPlayer_buffering(player_buffering);
            mediaController.setOnPlayerInterface(new SimpleMediaControllerEXO.OnPlayerInterface() {
                @Override
                public void onPlay() {
                    // Play from the controller goes through the same mobile-data check as a play
                    // click.
                    checkNetAndShow(true);
                }

                @Override
                public void onPause() {
                    pausePlayer();
                }

                @Override
                public void seekto(long seekto) {
                    // A seek from the controller also updates videoPosition, so a later address
                    // change or save uses the new point.
                    videoPosition = (int) seekto;
                    if (mPlayer != null) {
                        mPlayer.seekTo(seekto);
                    }
                }

            });
            mPlayer.setSurfaceView(surfaceview);
            mPlayer.addListener(new DMPlayListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    Log.e(CourseInforActivity.this.TAG, "---playbackState = " + playbackState);
                    // Several things happen only once the stream is ready: the touch gestures are
                    // attached, orientation sensing starts (unless the screen is locked), and the
                    // loudness setting is reapplied.
                    if (playbackState == Player.STATE_READY) {//准备完成
                        hideOuterAfterFiveSeconds();
                        if (!isLock) {
                            screenSwitchUtils.start(CourseInforActivity.this);
                        }
                        root.setOnTouchListener(new RootViewOnTouchListener());
                        Log.e(CourseInforActivity.this.TAG, "eventLogger---STATE_READY已知" + mPlayer.getVideoUrl());
                        setVoice(loudnessEnhancerVoice);
                        try {
                            //全屏显示调节
                            if (mPlayer.getVideoUrl().contains(".m3u8") && CourseInforActivity.isFullScreen) {
                                clarity.setVisibility(View.VISIBLE);
                            } else {
                                clarity.setVisibility(View.GONE);
                            }
                            //获取之前的配置信息
                            int clarityType = PrefUtils.getInt("clarity", -1, CourseInforActivity.this.mContext);
                            // A stored clarity of -1 means the user never chose one and the label
                            // stays on auto; otherwise the label shows the current track, and an
                            // online stream on a different track is moved to the stored one.
                            if (clarityType < 0) {
                                clarity.setText("自动");
                            } else {
                                clarity.setText(mediaController.getAvailableResolution()[mPlayer.getVideoTrack()]);
                                //如果配置清晰度不一致则更新清晰度
                                if (clarityType != mPlayer.getVideoTrack() && BaseUtil.isHttpUrl(videoUrl)) {
                                    mPlayer.updateVideoTrack(clarityType);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            clarity.setText("自动");
                        }

                    }
                    if (playbackState == Player.STATE_ENDED) {
                        // A finished point gets its saved position reset to 0, so reopening it
                        // starts from the beginning.
                        videoPosition = 0;
                        if (knowLedge != null) {
                            PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), videoPosition, CourseInforActivity.this);
                        }
                        // Moving on to the next point needs the network; offline the player is
                        // paused and a toast shown instead.
                        if (NetUtils.isNetworkConnected(CourseInforActivity.this)) {
                            if (isPayed) {
                                if (knowledgeThreePayedFragment != null) {
                                    knowledgeThreePayedFragment.autoNextVideo(knowLedge);
                                }
                            } else {
                                if (knowledgeThreeFragment != null) {
                                    knowledgeThreeFragment.autoNextVideo(knowLedge);
                                }
                            }
                        } else {
                            pausePlayer();
                            ToastNoRepeatUtil.showToast(CourseInforActivity.this, "网络已断开,请检查网络连接...");
                            LogUtils.d(CourseInforActivity.this.TAG, "STATE_ENDED");
                        }
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // On an error the seek bar's progress becomes the resume point, saved only
                    // when positive and an address is set.
                    videoPosition = mediaController.getSeekBar().getProgress();
                    LogUtils.e("---->>", "---->>onError" + videoPosition);
                    if (videoPosition > 0) {
                        if (!BaseUtil.isnull(videoUrl)) {
                            PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), videoPosition, CourseInforActivity.this);
                        }
                    }
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // Every play or pause transition stores the seek bar's progress as the resume
                    // point under the same conditions as errors.
                    videoPosition = mediaController.getSeekBar().getProgress();
                    LogUtils.e("---->>", "---->>onIsPlayingChanged " + videoPosition);
                    if (videoPosition > 0) {
                        if (!BaseUtil.isnull(videoUrl)) {
                            PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), videoPosition, CourseInforActivity.this);
                        }
                    }
                    if (isPlaying) {
                        isFrist = false;
                    }
                }
            });
        }
    }

    private void playPlayer() {
        // Nothing happens without a live player holding an address; otherwise playback starts, the
        // big play icon is hidden and the controller switches to its playing look.
        if (mPlayer == null || mPlayer.isReleased() || TextUtils.isEmpty(mPlayer.getVideoUrl())) {
            return;
        }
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

    private void pausePlayer() {
        // The knowledge timer is paused before the player, so the time spent is written to its
        // record.
        if (mPlayer == null || mPlayer.isReleased() || TextUtils.isEmpty(mPlayer.getVideoUrl())) {
            return;
        }
        pauseKnowledgeStudyTime();
        mPlayer.pause();
        if (mediaController != null) {
            mediaController.pauseUI();
        }
        try {
            LogUtils.d(TAG, "STATE_PAUSED--videoPause");
            int position = (int) mPlayer.getCurrentPosition();
            int duration = (int) mPlayer.getDuration();
            LogUtils.i(TAG, position + ":position");
            // The position is saved only when strictly inside the stream; at the end the 0 written
            // on STATE_ENDED stays.
            if (duration > 0) {
                if (position < duration) {
                    if (knowLedge != null) {
                        if (!BaseUtil.isnull(videoUrl)) {
                            PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), position, CourseInforActivity.this);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // EventBus registration here is undone in onDestroy; the download events handled by
        // onEventMainThread arrive through it.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1001);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Network state and the mobile-data consent are read up front; both are refreshed before
        // later decisions.
        isNotWifi = NetUtils.isConnectedAndNotWifiNet(this);
        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        fileUrl = getIntent().getStringExtra("fileUrl");
        sendData = getIntent().getStringExtra("sendData");
        extendData = getIntent().getStringExtra("extendData");
        isPayed = getIntent().getBooleanExtra("isPayed", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelProgressDialog();
            // In full screen, back first returns to portrait and only a second press leaves;
            // leaving stops orientation sensing before finish.
            if (isFullScreen) {
                changeTosmallFull();
                screenSwitchUtils.toggleScreen();
            } else {
                screenSwitchUtils.stop();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 移动网络下未允许播放时暂停并弹出提示
     *
     * @return 是否弹出了提示
     */
    private boolean showMobileNetHit() {
        // When online video is about to play over mobile data without consent, pauses and shows
        // the consent dialog; accepting starts playback and stores "isNext" as true so later
        // checks skip the prompt. Returns whether the dialog was shown.
        Context applicationContext = getApplicationContext();
        boolean show = false;
        isNext = PrefUtils.getBoolean("isNext", false, applicationContext);
        isNotWifi = NetUtils.isConnectedAndNotWifiNet(this);
        if (!videoUrl.contains("127.0.0.1") && isNotWifi && !isNext && BaseUtil.isVideoURL(videoUrl)) {
            pausePlayer();
            if (customDialog == null) {
                customDialog = new CustomDialog(this, new CustomDialog.OnItemCheckListener() {
                    @Override
                    public void onItemCheck() {
                        playPlayer();
                        PrefUtils.putBoolean("isNext", true, CourseInforActivity.this.getApplicationContext());
                    }
                });
            }
            if (!customDialog.isShowing()) {
                customDialog.show();
            }
            show = true;
        }
        return show;
    }

    /**
     * Number of downloads counted on the badge; message 3 raises it, operaNowDownloadNum lowers it
     * and onResume recounts it from the database.
     */
    private int nowDownloadNum = 0;//课程详情页 正在下载的data的个数
    private String nowCourseTime = "";

    /**
     * 主线程处理下载提示及正在下载的个数
     */
    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 only shows the download-complete toast. Message 3 is sent once for each
            // newly queued download: it warns when the device is on mobile data and raises the
            // badge count.
            switch (msg.what) {
                case 2://该视频已经下载完成
                    ToastNoRepeatUtil.showToast(APPAplication.getInstance(), "该视频已经下载完成");
                    break;
                case 3:
                    isNotWifi = NetUtils.isConnectedAndNotWifiNet(mContext);
                    if (isNotWifi) {
                        ToastNoRepeatUtil.showToast(APPAplication.getInstance(), "你正在使用手机流量下载视频视频");
                    }
                    nowDownloadNum++;
                    x5layout_tv_count.setVisibility(View.VISIBLE);
                    x5layout_tv_count.setText("" + nowDownloadNum);
                    break;
            }
        }
    }

    /**
     * Main-thread handler for download messages and delayed toasts; onDestroy clears its queue and
     * sets it to null.
     */
    private Handler mHandler = new MyHandle();

    private JSONObject mJsonObject = null;
    private String courseId = "";
    private String courseName = "";

    //开始课程学习计时
    public void startCourseStudyTime(String courseId) {
        // Starts a fresh course timer and saves a TimerRecord keyed by the course id and this
        // start time; saveStudyTime later finds it through nowCourseTime with type "0".
        courseTimerUtil = new TimerUtil(0, "courseTimerUtil");
        this.courseId = courseId;
        nowCourseTime = BaseUtil.getNowData(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        TimerRecord timerRecord = new TimerRecord(courseId, nowCourseTime, 0, "0");
        TimerRecordDbHelper.getInstance().save(timerRecord);
    }

    //持久化时长
    public void pauseKnowledgeStudyTime() {
        // Pauses the timer and, when more than one second was measured, adds it to the point's
        // record matched by start time, type "1" and knowledge id; the start time comes from
        // startKnowledgeStudyTime through knowLedge.getNowTime.
        if (knowledgeTimerUtil != null) {
            knowledgeTimerUtil.pause();
            LogUtils.e(TAG, "暂停-----");
            int time = knowledgeTimerUtil.getTime();
            if (knowLedge != null) {
                if (time > 1) {
                    String nowTime = knowLedge.getNowTime();
                    WhereBuilder whereBuilder = WhereBuilder.b("studyStartTime", "=", nowTime).and("type", "=", "1").and("knowledgeId", "=", knowLedge.getKnowledgeid());
                    TimerRecord firstDataByCondition = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, whereBuilder);
                    if (firstDataByCondition != null) {
                        LogUtils.e(TAG, "destroy_knowLedge----" + knowLedge.toString());
                        LogUtils.e(TAG, "destroy_timerRecord----" + firstDataByCondition.toString());
                        int studyTime = firstDataByCondition.getStudyTime();
                        firstDataByCondition.setStudyTime(time + studyTime);
                        TimerRecordDbHelper.getInstance().updateData(firstDataByCondition, "studyTime");
                    }
                }
            }
        }
    }

    public void resumeKnowledgeStudyTime() {
        if (knowledgeTimerUtil != null) {
            knowledgeTimerUtil.reSume();
            LogUtils.e(TAG, "重新开始计时-----");
        }
    }

    public void destroyKnowledgeStudyTime() {
        if (knowledgeTimerUtil != null) {
            // The elapsed time is read before destroy, then added to the same record that
            // pauseKnowledgeStudyTime updates.
            int time = knowledgeTimerUtil.getTime();
            knowledgeTimerUtil.destroy();
            if (knowLedge != null) {
                if (time > 1) {
                    String nowTime = knowLedge.getNowTime();
                    WhereBuilder whereBuilder = WhereBuilder.b("studyStartTime", "=", nowTime).and("type", "=", "1").and("knowledgeId", "=", knowLedge.getKnowledgeid());
                    TimerRecord firstDataByCondition = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, whereBuilder);
                    if (firstDataByCondition != null) {
                        LogUtils.e(TAG, "destroy_knowLedge----" + knowLedge.toString());
                        LogUtils.e(TAG, "destroy_timerRecord----" + firstDataByCondition.toString());
                        int studyTime = firstDataByCondition.getStudyTime();
                        firstDataByCondition.setStudyTime(time + studyTime);
                        TimerRecordDbHelper.getInstance().updateData(firstDataByCondition, "studyTime");
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen drops the keep-screen-on flag, stops network callbacks, marks the
        // screen as not in front so startPlayVideo does nothing, pauses video, pauses the course
        // timer and writes its time.
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NetStateChangeReceiver.unRegisterObserver(this);
        isFront = false;
        LogUtils.i(TAG, "onPause");
        if (knowLedge != null) {
            if ("VIDEO".equals(knowLedge.getWeiketype())) {
                pausePlayer();
            }
        }
        if (courseTimerUtil != null) {
            courseTimerUtil.pause();
        }
        saveStudyTime();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back keeps the screen on and resumes network callbacks; isFront must be true
        // again before startPlayVideo will act.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NetStateChangeReceiver.registerObserver(this);
        isFront = true;
        LogUtils.i(TAG, "onResume");
        if (knowLedge != null) {
            if ("VIDEO".equals(knowLedge.getWeiketype())) {
                if (mPlayer != null) {
                    if (!mPlayer.isPlaying()) {
                        if (isPlaying) {
                            playPlayer();
                        } else {
                            pausePlayer();
                        }
                    }
                }
            }
        }

        if (courseTimerUtil != null) {
            courseTimerUtil.restart();
        }
        // 更新下载数
        WhereBuilder whereBuilder = WhereBuilder.b("type", "=", "1");
        // Recounts downloads from the database because they may have changed on another screen:
        // type "1" ids fill the pending list and badge, type "1" ids whose state is neither "2"
        // nor "3" form the downloading list, and type "2" ids the downloaded list.
        undownloadidList.clear();
        undownloadidList.addAll(DownloadManager.getInstance().downedKnowledgeId(whereBuilder));
        nowDownloadNum = undownloadidList.size();
        if (nowDownloadNum > 0) {
            x5layout_tv_count.setVisibility(View.VISIBLE);
            x5layout_tv_count.setText("" + nowDownloadNum);
        } else {
            x5layout_tv_count.setVisibility(View.GONE);
        }
        WhereBuilder undown = WhereBuilder.b("state", "!=", "2");
        WhereBuilder und = WhereBuilder.b("state", "!=", "3");
        CopyOnWriteArrayList<String> ings = DownloadManager.getInstance().downedKnowledgeId(undown.and(und).and(whereBuilder));
        // The content fragment is refreshed only when a list's size changed.
        if (ings.size() != downloadingidList.size()) {
            downloadingidList.clear();
            downloadingidList.addAll(ings);
            if (knowledgeThreeFragment != null) {
                knowledgeThreeFragment.refresh();
            }
        }
        WhereBuilder whereBuilder3 = WhereBuilder.b("type", "=", "2");
        CopyOnWriteArrayList<String> eds = DownloadManager.getInstance().downedKnowledgeId(whereBuilder3);
        if (eds.size() != downloadedidList.size()) {
            downloadedidList.clear();
            downloadedidList.addAll(eds);
            if (knowledgeThreeFragment != null) {
                knowledgeThreeFragment.refresh();
            }
        }
    }

    /**
     * Knowledge ids for the download badge and for the content fragment's state icons, read
     * through the getters below; copy-on-write lists allow reading while event handlers and
     * onResume replace their contents.
     */
    private CopyOnWriteArrayList<String> undownloadidList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> downloadedidList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> downloadingidList = new CopyOnWriteArrayList<>();

    public CopyOnWriteArrayList<String> getDownloadingidList() {
        return downloadingidList;
    }

    public CopyOnWriteArrayList<String> getDownloadedidList() {
        return downloadedidList;
    }

    public CopyOnWriteArrayList<String> getUndownloadidList() {
        return undownloadidList;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.i(TAG, "onRestart");
    }


    @Override
    protected void onStop() {
        LogUtils.i(TAG, "onStop");
        if (knowLedge != null) {
            if ("VIDEO".equals(knowLedge.getWeiketype())) {
                pausePlayer();
            }
        }
        super.onStop();
    }

    private boolean isFront = false;
    private TimerUtil courseTimerUtil;


    @Override
    protected void onDestroy() {
        // Cleanup order matters: the resume point is saved while the player still reports position
        // and duration, then the player is stopped and released, the handler emptied, and the
        // study times uploaded last, after super.onDestroy.
        EventBus.getDefault().unregister(this);
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        if (x5webview.instancecur != null) {
            // Notifies the web page held in x5webview that the course page is closing.
            x5webview.instancecur.evalJS("jQuery('body').trigger('closeCoursePageEvent');");
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        NetStateChangeReceiver.unRegisterReceiver(this);
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.cancel();
        }
        DiscCacheManger.getInstanse().closeCache();
        int position = (int) mPlayer.getCurrentPosition();
        int duration = (int) mPlayer.getDuration();
        LogUtils.i(TAG, position + ":position");
        if (duration > 0) {
            if (position < duration) {
                if (knowLedge != null) {
                    if (!BaseUtil.isnull(videoUrl)) {
                        PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), position, CourseInforActivity.this);
                    }
                }
            }
        }
        if (mPlayer != null) {
            mPlayer.stopPlayback();
            mPlayer.release();
        }
        screenSwitchUtils.stop();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (courseTimerUtil != null) {
            courseTimerUtil.destroy();
        }
        super.onDestroy();
        LogUtils.v(TAG, "onDestroy");
        commitLastStudyTimes();
    }


    /**
     * Adds the course timer's total to the course record made in startCourseStudyTime; it stops
     * when no course timer or start time exists.
     */
    private void saveStudyTime() {
        if (courseTimerUtil == null) return;
        int studyTime = courseTimerUtil.getTime();
        if (BaseUtil.isnull(nowCourseTime)) {
            return;
        }
        WhereBuilder whereBuilder = WhereBuilder.b("studyStartTime", "=", nowCourseTime).and("type", "=", "0");
        TimerRecord firstDataByCondition = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, whereBuilder);
        if (firstDataByCondition == null) return;
        int studyTime1 = firstDataByCondition.getStudyTime();
        firstDataByCondition.setStudyTime(studyTime1 + studyTime);
        TimerRecordDbHelper.getInstance().updateData(firstDataByCondition, "studyTime");
    }


    /**
     * 滑动改变音量大小
     */
    private void onVolumeSlide(float percent) {
        // The volume is measured from the level at the swipe's start. Example: maximum 15, start
        // level 5, swipe fraction 0.2 gives index 3 + 5 = 8, shown as 8/15 = 53%; index is clamped
        // to 0..maximum, and at 0 the text is empty with the muted icon.
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0) {
                volume = 0;
            }
        }
        int index = (int) (mMaxVolume * percent) + volume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                index, 0);
        int i = (int) (index * 1.0 / mMaxVolume * 100);
        String s = i + "%";
        String text = (i == 0) ? "" : s;
        volumeTxt.setText(text);
        volumeIcon.setImageResource((i == 0) ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
        volumeBox.setVisibility(View.VISIBLE);
    }

    /**
     * 滑动改变窗口亮度
     *
     * @param f
     */
    private void onBrightnessSlide(float f) {
        // A window brightness of 0 or below, such as the system default of -1, starts the swipe at
        // 0.5. Example: start 0.5, fraction 0.3 gives 0.8, shown as 80%; the result is clamped to
        // 0.01..1.0 so the window never goes fully dark.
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
        lpa.screenBrightness = brightness + f;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);
        brightnessTxt.setText(((int) (lpa.screenBrightness * 100)) + "%");
    }


    /**
     * 滑动改变播放进度，单次最多调整200秒
     *
     * @param f
     */
    private void onProgressSlide(float f) {

        // Works in whole seconds, and one full-width drag covers at most 200 s or the rest of the
        // stream. Example: at 60 s of 600 s, fraction -0.25 gives newAdd = -50 and newPosition 10,
        // shown as rewind 50 s; a negative target is clamped to 0.
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        int currentProgress = (int) (position / 1000);
        int allProgress = (int) (duration / 1000);
        int newAdd = (int) (Math.min(200, allProgress - currentProgress) * f);
        newPosition = currentProgress + newAdd;
        if (newPosition > allProgress) {
            newPosition = allProgress;
        } else if (newPosition <= 0) {
            newPosition = 0;
            newAdd = -currentProgress;
        }
        if (newAdd != 0) {
            int add = Math.abs(newAdd);
            fastForwardBox.setVisibility(View.VISIBLE);
            String tip = (newAdd > 0) ? ("快进" + add) : ("快退" + add);
            fastForwardTxt.setText(tip + "秒");
            fastForwardTarget.setText(BaseUtil.generateTime(newPosition) + "/");
            fastForwardAll.setText(BaseUtil.generateTime(allProgress));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout follows the orientation the helper reports, whether the change came from the
        // device or from toggleScreen.
        if (screenSwitchUtils.isPortrait()) {
            changeTosmallFull();
        } else {
            changeToBigFull();
        }
    }

    private CustomDialog customDialog;

    @Override
    public void onNetConnected(NetworkType type) {
        LogUtils.e(TAG, "onNetChange:" + type);
        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        if (mPlayer == null) {
            return;
        }
        if (BaseUtil.isnull(mPlayer.getVideoUrl())) {
            return;
        }
        if (!BaseUtil.isVideoURL(mPlayer.getVideoUrl())) {
            return;
        }
        if (knowLedge == null) {
            return;
        }
        if (!knowLedge.getWeiketype().equalsIgnoreCase("video")) {
            return;
        }
        //未允许移动网络播放时，在线播放中切到移动网络则暂停并提示
        if (!isNext && BaseUtil.isMobleNet(type) && !mPlayer.getVideoUrl().contains("127.0.0.1") && mPlayer.isPlaying()) {
            pausePlayer();
            if (customDialog == null) {
                customDialog = new CustomDialog(this, new CustomDialog.OnItemCheckListener() {
                    @Override
                    public void onItemCheck() {
                        playPlayer();
                        PrefUtils.putBoolean("isNext", true, CourseInforActivity.this.getApplicationContext());
                    }
                });
            }
            if (!customDialog.isShowing()) {
                customDialog.show();
            }
        } else if (type == NetworkType.NETWORK_WIFI && !mPlayer.isPlaying()) {
            if (customDialog != null) {
                if (customDialog.isShowing()) {
                    customDialog.cancel();
                }
            }
            playPlayer();
        }

    }

    @Override
    public void onNetDisconnected() {

    }

    @Override
    public void onNetChange(int netWorkState) {
        Log.e(TAG, "onNetChange---   " + netWorkState);
        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        Log.e(TAG, "isNext---" + isNext);
        // Mobile data without consent runs the check for a video point, starting at once only if
        // playback had already begun. Wi-Fi only closes the dialog. With no network and the player
        // still running, a toast after 500 ms says cached content is playing.
        if (netWorkState == NetUtils.NETWORK_MOBILE) {//网络类型 0 移动网络，1 连接wifi，-1 没有网络
            if (isNext) {
                return;
            }
            if (knowLedge == null) {
                return;
            }
            if (knowLedge.getWeiketype().equalsIgnoreCase("video")) {
                checkNetAndShow(!isFrist);
            }
        } else if (netWorkState == NetUtils.NETWORK_WIFI) {
            if (customDialog != null) {
                if (customDialog.isShowing()) {
                    customDialog.cancel();
                }
            }

        } else if (netWorkState == NetUtils.NETWORK_NONE) {
            if (mPlayer == null) {
                return;
            }
            if (mPlayer.isPlaying() && !mPlayer.isReleased() && !TextUtils.isEmpty(mPlayer.getVideoUrl())) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastNoRepeatUtil.showToast(mContext, "播放缓存的视频");
                    }
                }, 500);

            }
        }
    }

    @Override
    public void pageClose() {

    }

    public void checkNetAndShow(boolean immediatelyplay) {
        if (!TextUtils.isEmpty(videoUrl)) {
            if (videoUrl.startsWith("file://") || videoUrl.startsWith("http://localhost") || videoUrl.startsWith("http://127.0.0.1:")) {
                startPlayVideo(immediatelyplay);
                return;
            }
        }

        isNext = PrefUtils.getBoolean("isNext", false, getApplicationContext());
        Log.e(TAG, "checkNetAndShow isNext---" + isNext);
        int netWorkState = NetUtils.getNetWorkState(getBaseContext());
        Log.e(TAG, "checkNetAndShow netWorkState---" + netWorkState);
        // On mobile data without consent the player stops buffering, pauses and saves its
        // position, then waits for the dialog; accepting stores "isNext" so later checks pass
        // straight through.
        if (netWorkState == NetUtils.NETWORK_MOBILE && !isNext) {//移动网络且未允许
            if (!(mPlayer == null || mPlayer.isReleased())) {
                mPlayer.setBufferingLoadEnable(false);
                if (mediaController != null) {
                    mediaController.pause();
                }
                videoPosition = (int) mPlayer.getCurrentPosition();
                PrefUtils.putInt("CourseInforPos_" + knowLedge.getId(), videoPosition, mContext);
                // The dialog is built once and shared with showMobileNetHit and onNetConnected, so
                // its accept action is whichever one the first caller supplied.
                if (customDialog == null) {
                    customDialog = new CustomDialog(mContext, new CustomDialog.OnItemCheckListener() {
                        @Override
                        public void onItemCheck() {
                            startPlayVideo(immediatelyplay);
                            PrefUtils.putBoolean("isNext", true, CourseInforActivity.this.getApplicationContext());
                        }
                    });
                }
                if (!customDialog.isShowing()) {
                    customDialog.show();
                }
            }
        } else {
            startPlayVideo(immediatelyplay);
        }
    }

    private Float[] voices = new Float[]{1f, 2f, 3f};

    @Override
    public void commitTaskState() {

    }

    @Override
    public void videoPlay() {
        // Study time is counted only for a selected point whose canWatch is not "0".
        if (knowLedge != null && !"0".equals(knowLedge.getCanWatch())) {
            if (isFrist) {
                isFrist = false;
            }
            startKnowledgeStudyTime();
            LogUtils.e("VideoTimerListner", "VideoTimerListner--videoPlay");
        }
    }

    @Override
    public void videoPause() {
        LogUtils.e("VideoTimerListner", "VideoTimerListner--videoPause");
        pauseKnowledgeStudyTime();
    }

    @Override
    public void videoResume() {
        LogUtils.e("VideoTimerListner", "VideoTimerListner--videoResume");
        resumeKnowledgeStudyTime();
    }

    @Override
    public void videoDestroy() {
        destroyKnowledgeStudyTime();
    }

    public void startKnowledgeStudyTime() {
        // Reuses the start time of an existing record for this point, so pause and destroy find
        // the same row; otherwise a type "1" record is created with the current time.
        if (knowLedge != null) {
            knowledgeTimerUtil = new TimerUtil(0, "knowledgeTimerUtil");
            WhereBuilder whereBuilder = WhereBuilder.b("knowledgeId", "=", knowLedge.getId());
            TimerRecord firstDataByCondition = TimerRecordDbHelper.getInstance().findFirstDataByCondition(TimerRecord.class, whereBuilder);
            if (firstDataByCondition == null) {
                String nowData = BaseUtil.getNowData(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                knowLedge.setNowTime(nowData);
                LogUtils.e(TAG, "start_knowLedge-----" + knowLedge.toString());
                firstDataByCondition = new TimerRecord("1", knowLedge.getCourseid(), nowData, 0, knowLedge.getKnowledgeid(), knowLedge.getWeikeid());
                TimerRecordDbHelper.getInstance().save(firstDataByCondition);
            } else {
                knowLedge.setNowTime(firstDataByCondition.getStudyStartTime());
            }
            LogUtils.e(TAG, "start_TimerRecord-----" + firstDataByCondition.toString());

        }
    }

    public String getNowCourseTime() {
        return nowCourseTime;
    }

    public void setnowDownloadNum(int nowDownloadNum) {
        this.nowDownloadNum = nowDownloadNum;
    }


    private void notifyFail(final Knowledge knowledge) {
        // Runs on the UI thread because download failures are reported from database and network
        // callbacks.
        if (mContext == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPayed) {
                    if (knowledgeThreeFragment != null) {
                        knowledgeThreeFragment.notifyFail(knowledge);
                    }
                }
            }
        });

    }

    /**
     * 上传学习时长
     */
    public void commitLastStudyTimes() {
        // Records with one second or less are deleted; the rest are sent as one JSON array. On
        // success the ids sent in the request's own "records" parameter are deleted, so a record
        // added while the request runs stays for the next upload.
        List<TimerRecord> timerRecords = TimerRecordDbHelper.getInstance().findDataNoCondition(TimerRecord.class);
        if (timerRecords == null) return;
        if (timerRecords.size() < 0) return;
        JSONArray jsonArray = new JSONArray();
        for (TimerRecord record : timerRecords) {
            if (record.getStudyTime() <= 1) {
                WhereBuilder whereBuilder = WhereBuilder.b("id", "=", record.getId());
                TimerRecordDbHelper.getInstance().deleteDataByCondition(TimerRecord.class, whereBuilder);
                continue;
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("courseId", record.getCourseId());
                    jsonObject.put("knowledgeId", record.getKnowledgeId());
                    jsonObject.put("weikeId", record.getWeikeId());
                    jsonObject.put("studyTime", record.getStudyTime());
                    jsonObject.put("studyStartTime", record.getStudyStartTime());
                    jsonObject.put("type", record.getType());
                    jsonObject.put("id", record.getId());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.d(TAG, "jsonArray = " + jsonArray);
        if (jsonArray.length() == 0) return;


        HashMap<String, String> parms = new HashMap<>();
        parms.put("ticket", APPAplication.getInstance().getTicket());
        parms.put("records", jsonArray.toString());

        NetManager.getInstanse().requestDataObject(BaseHttpInformation.COURSE_STUDY, parms, new BaseNetTaskExecuteListener() {
            @Override
            public void callBackForServerSuccess(final BaseNobackData data) {
                String records = data.getParms().get("records");
                try {
                    JSONObject jsonObject = null;
                    String response = data.getResponse();
                    LogUtils.d(CourseInforActivity.this.TAG, "callBackForServerSuccess = response = " + response);
                    jsonObject = new JSONObject(response);
                    // A missing or "false" success flag leaves every record in place for the next
                    // upload.
                    String success = jsonObject.optString("success", "false");
                    if ("false".equals(success)) {
                        return;
                    }
                    WhereBuilder whereBuilder = null;
                    JSONArray recordArray = new JSONArray(records);

                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject json = recordArray.optJSONObject(i);
                        if (json != null) {
                            if (whereBuilder == null) {
                                whereBuilder = WhereBuilder.b("id", "=", json.optString("id"));
                            } else {
                                whereBuilder = whereBuilder.or(WhereBuilder.b("id", "=", json.optString("id")));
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

    private void setPlayImageType() {
        // The header is shown and the play icon tagged with the weike type, which onClick reads to
        // ignore non-video points.
        header.setVisibility(View.VISIBLE);
        if (playImg != null) {
            playImg.setTag(knowLedge.getWeiketype());
            setPlayImgSourse();
        }
    }

    private void hideScreenbar() {
        // Bars are hidden only for video points, so other types keep their header visible.
        if (knowLedge != null && "VIDEO".equals(knowLedge.getWeiketype())) {
            mediaController.hide();
            hideStatusBar();
            header.setVisibility(View.GONE);
        }
    }

    private void showScreenbar() {
        mediaController.show();
        header.setVisibility(View.VISIBLE);
    }

    /**
     * 设置播放图标显示
     */
    private void setPlayImgSourse() {
        // Picks the icon from the weike type; a video point shows pause or play icons on both
        // buttons depending on whether the player is running, and unknown types get the generic
        // icon.
        playImg.setVisibility(View.VISIBLE);
        switch (knowLedge.getWeiketype()) {
            case "PDF":
                playImg.setImageResource(R.drawable.course_resource_pdf);
                break;
            case "WORD":
                playImg.setImageResource(R.drawable.course_resource_word);
                break;
            case "EXCEL":
                playImg.setImageResource(R.drawable.course_resource_excel);
                break;
            case "PPT":
                playImg.setImageResource(R.drawable.course_resource_ppt);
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
            case "VIDEO":
                if (mPlayer != null && mPlayer.isPlaying()) {
                    playImg.setImageResource(R.drawable.task_video_icon_pause);
                    btn_play_ly.setImageResource(R.drawable.task_video_suspend);
                } else {
                    playImg.setImageResource(R.drawable.task_video_icon_play);
                    btn_play_ly.setImageResource(R.drawable.task_video_play);
                }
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

    private void commitCourseLog() {
        // Sends a course-view log entry naming the course, or its id when the name is empty; it
        // needs both a course id and a ticket.
        if (BaseUtil.isnull(courseId)) return;
        if (!BaseUtil.isnull(APPAplication.getInstance().getTicket())) {
            HashMap<String, String> parms = new HashMap<>();
            parms.put("logModel", "LOG_MODEL_COURSE");
            parms.put("logType", "LOG_TYPE_SEARCH");
            parms.put("keyWords", "");
            parms.put("ticket", APPAplication.getInstance().getTicket());
            parms.put("logContent", "查看了课程" + (BaseUtil.isnull(courseName) ? courseId : courseName));
            parms.put("courseId", courseId);
            NetManager.getInstanse().requestDataObject(BaseHttpInformation.COMMON_ADD_LOG, parms, this);
        }
    }

    @Override
    public void callBackForServerSuccess(BaseNobackData data) {
        super.callBackForServerSuccess(data);

        switch (data.getBaseHttpInformation()) {
            case GET_AUDIO_INFO:
                // The Knowledge sent with getMp3 returns here; with a download URL in the response
                // it becomes the point's address and the audio download starts, otherwise the
                // content fragment is told it failed.
                Knowledge knowledge = (Knowledge) data.getObject();
                JSONObject jsonObject = data.getJsonObject();
                if (jsonObject != null && knowledge != null) {
                    JSONObject audioData = jsonObject.optJSONObject("data");
                    if (audioData != null) {
                        Audio audio = new Audio(audioData);
                        String audioDownloadUrl = audioData.optString("audioDownloadUrl");
                        if (!BaseUtil.isnull(audioDownloadUrl)) {
                            knowledge.setMuPlistUrl(audioDownloadUrl);
                            knowledge.setAudio(audio);
                            downLoadAudioFile(knowledge);
                            return;
                        }
                    }
                }
                notifyFail(knowledge);
                break;
            case GET_VIDEO_PATH:
                cancelProgressDialog();
                JSONObject pathJson = data.getJsonObject();
                // Download lookups store the m3u8 address on the point and start the HLS download,
                // or show a failure toast.
                if ("1".equals(data.getParms().get("flag"))) {//下载
                    Knowledge weike = (Knowledge) data.getObject();
                    if (weike != null && pathJson.optJSONObject("data") != null) {
                        String m3u8url = pathJson.optJSONObject("data").optString("m3u8url");
                        if (!BaseUtil.isnull(m3u8url)) {
                            weike.setMuPlistUrl(m3u8url);
                            downLoadHLsFile(weike);
                            return;
                        }
                    }
                    ToastNoRepeatUtil.showToast(getApplicationContext(), "下载失败");
                    notifyFail(weike);
                    return;
                }
                // Playback lookups without data or address are dropped silently, leaving videoUrl
                // as it was.
                if (pathJson.optJSONObject("data") == null) {
                    return;
                }
                String videoUrlTemp = pathJson.optJSONObject("data").optString("m3u8url");
                if (BaseUtil.isnull(videoUrlTemp)) {
                    return;
                }
                Knowledge asked = (Knowledge) data.getObject();
                asked.setMuPlistUrl(videoUrlTemp);
                if (mContext == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Another point may have been picked before the answer came: it keeps its own video.
                        if (asked == knowLedge) {
                            changeOtherVideo(videoUrlTemp);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * A failed playback request for the point still picked clears videoUrl, so play clicks are
     * ignored, and restores the title.
     */
    @Override
    public void callBackForServerFailed(BaseNobackData data, BaseResult jsonObject) {
        super.callBackForServerFailed(data, jsonObject);
        switch (data.getBaseHttpInformation()) {
            case GET_VIDEO_PATH: {
                cancelProgressDialog();
                if ("1".equals(data.getParms().get("flag"))) {//下载
                    Knowledge weike = (Knowledge) data.getObject();
                    if (weike != null) {
                        ToastNoRepeatUtil.showToast(getApplicationContext(), "下载失败");
                        notifyFail(weike);
                    }

                } else if (data.getObject() == knowLedge) {
                    videoUrl = "";
                    if (mContext == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleTxt.setText(BaseUtil.isnull(knowLedge.getType()) ? knowLedge.getWeikename() : knowLedge.getName());
                        }
                    });
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData data, BaseResult jsonObject) {
        super.callBackForGetDataFailed(data, jsonObject);
        // Data failures are handled exactly like server failures.
        callBackForServerFailed(data, jsonObject);
    }

}
