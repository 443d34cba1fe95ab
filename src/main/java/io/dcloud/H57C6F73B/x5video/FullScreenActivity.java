/*
 * Plays one video URL from the launching intent in a full-screen view. A DMPlayer renders into a
 * SurfaceView and is driven by a SimpleMediaControllerEXO bar. Every start or resume goes through
 * checkNetAndShow. On mobile data without the stored "isNext" confirmation, it pauses and shows a
 * dialog before startPlayVideo loads and plays. The resume position is kept in PrefUtils under the
 * URL: restored in initData, saved on a clarity change or player error, and reset to 0 when
 * playback ends. Touch drags seek or change volume or brightness. Orientation callbacks switch
 * between a centred portrait strip and a landscape layout that can be locked.
 */
package io.dcloud.H57C6F73B.x5video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import io.dcloud.H57C6F73B.BaseActivity;
import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.XActivityManager;
import io.dcloud.H57C6F73B.exo.DMPlayListener;
import io.dcloud.H57C6F73B.exo.DMPlayer;
import io.dcloud.H57C6F73B.exo.SimpleMediaControllerEXO;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.CustomDialog;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.NetUtils;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.utils.ScreenSwitchUtils;
import io.dcloud.H57C6F73B.utils.ScreenToolsUtils;
import io.dcloud.H57C6F73B.utils.SystemBarTintManager;
import io.dcloud.H57C6F73B.utils.ToastUtils;
import io.dcloud.H57C6F73B.widget.ClarityPopWindow;
import io.dcloud.H57C6F73B.widget.DensityUtil;
import io.dcloud.H57C6F73B.widget.FullScreenUtils;
import io.dcloud.H57C6F73B.widget.SpeedPopWindow;
import io.dcloud.H57C6F73B.widget.VoicePopWindow;

import java.util.Timer;
import java.util.TimerTask;

public class FullScreenActivity extends BaseActivity {

    private static final String TAG = "FullScreenActivity";
    private DMPlayer dmPlayer = null;
    private SimpleMediaControllerEXO mediaController = null;
    private String videoUrl = "";
    private RelativeLayout mViewHolder = null;
    /**
     * Negative means no baseline has been taken for the current drag. onBrightnessSlide reads the
     * window brightness into it on the first move, and endGesture resets it to -1.
     */
    private float brightness = -1f;
    private boolean hideClarity = false;
    private boolean isLock = false;
    /**
     * Stream volume at the start of the current vertical drag. -1 means it has not been read yet;
     * endGesture restores -1 so each drag starts from the live volume.
     */
    private int volume = -1;
    private int playerWidth;
    /**
     * Seek target in seconds, computed by onProgressSlide during a horizontal drag. It stays -1
     * outside a gesture, and endGesture multiplies it by 1000 when seeking.
     */
    private int newPosition = -1;
    private RelativeLayout root;
    private AudioManager audioManager;
    private TextView titleTxt, brightnessTxt, volumeTxt, fastForwardTxt, fastForwardTarget, fastForwardAll, clarity;
    private ImageView volumeIcon, playIcon, lockImg, back, playImg;
    private RelativeLayout header, mRoot;
    private LinearLayout brightnessBox, volumeBox, fastForwardBox;  //显示调节音量、亮度、快进的总布局
    private int mMaxVolume;
    /**
     * Resume point restored from PrefUtils under the video URL. startPlayVideo seeks to it only
     * when the player is given a new URL.
     */
    private int videoPosition = 0; //记录退出时播放的进度
    private String title;
    private int currentItem = -1; //选中的清晰度
    private SurfaceView surfaceview;
    private ProgressBar player_buffering; //缓冲的progressbar
    private SystemBarTintManager tintManager;
    private boolean isFullScreen = false;
    private boolean lockState = true; //锁图标当前是否显示
    /**
     * Mirrors the "isNext" preference and is re-read before each network decision. It becomes true
     * once the user confirms playback on mobile data in the dialog.
     */
    private boolean isNext;
    private TextView rl_fullscreen_speed, rl_fullscreen_voice; //倍速 音量
    private SpeedPopWindow speedPopWindow;
    private VoicePopWindow voicePopWindow;
    private LoudnessEnhancer loudnessEnhancer;
    private ClarityPopWindow popWindow;
    private ScreenSwitchUtils screenSwitchUtils;
    /**
     * Snapshot of the playing state taken in onPause, so onResume restarts playback only if it was
     * playing when the activity left the foreground.
     */
    private boolean isPlaying = false;
    private boolean isTask = false; //是作业吗
    private Timer barTimer; //用于隐藏标题栏和工具条
    /**
     * Rates offered by the speed popup; the chosen value goes straight to dmPlayer.setSpeed.
     */
    private Float[] speeds = {0.8f, 1.0f, 1.2f, 1.5f};
    /**
     * Gain multipliers for the volume popup. In setVoice, 1.0 leaves the LoudnessEnhancer
     * disabled, and any other value sets a target gain of 500 times it, so 2.0 gives 1000.
     */
    private Float[] voices = {1.0f, 2.0f, 3.0f};
    private CustomDialog customDialog;
    private boolean isNotWifi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");
        setContentView(R.layout.activity_full_screen);
        XActivityManager.finishOtherActivitySame(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // initView must run first because initData writes into views it found, such as titleTxt,
        // mRoot and clarity. initPlayer and initListener then dereference those same views and the
        // controller.
        initView();
        initData();
        initPlayer();
        initListener();
        hideStatusBar();
        // isLock is still false at creation, so the orientation listener is started here.
        if (!isLock)  //未锁定时开始监听屏幕方向
            screenSwitchUtils.start(this);
        // Runs 200 ms later on the controller's queue. On mobile data it routes through
        // onNetChange, which raises the confirmation dialog unless it was already accepted. When
        // isNext is set, the URL is loaded only if the player does not already hold it.
        mediaController.postDelayed(new Runnable() {
            @Override
            public void run() {
        // 网络监测
        int netWorkState = NetUtils.getNetWorkState(getBaseContext());
        if (netWorkState == NetUtils.NETWORK_MOBILE) {
            onNetChange(netWorkState);
        }
                isNext = PrefUtils.getBoolean("isNext",false, getApplicationContext());
                if (isNext){
                   // The URL comparison matters because checkNetAndShow at the end of onCreate has
                   // usually loaded this URL already. Without the check, the source would be reset
                   // to videoPosition a second time.
                   if (!videoUrl.equals(dmPlayer.getVideoUrl())){
                       dmPlayer.setUrl(videoUrl);
                       dmPlayer.seekTo(videoPosition);
                   }
                }
            }
        },200);
        // Starts the first playback attempt immediately. On Wi-Fi it loads and plays; on mobile
        // data without confirmation it shows the dialog instead.
        checkNetAndShow(true);

    }
    @Override
    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The tint manager is created once and reused; disabling its tint leaves no coloured band over
     * the status bar area.
     */
    public void hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (tintManager == null) // 避免重复new对象
                tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(false);
        }
    }


    // 控制器的事件监听
    private void initListener() {
          mRoot.setClickable(false);

        //返回按钮
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onKeyDown so that, in landscape, the back button first returns to
                // the portrait strip instead of closing. onKeyDown does not read the event, so
                // null is accepted.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        //调整倍速
        rl_fullscreen_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first use and reused. The released-player check keeps a
                // selection from touching the player after it has been released.
                if (speedPopWindow == null) {
                    speedPopWindow = new SpeedPopWindow(FullScreenActivity.this, speeds, new SpeedPopWindow.speedOnclickListner() {
                        @Override
                        public void onClick(String textSpeed, float dataSpeed) {
                            if (dmPlayer != null && !dmPlayer.isReleased()) {
                                rl_fullscreen_speed.setText(textSpeed);
                                dmPlayer.setSpeed(dataSpeed);
                            }
                        }
                    });
                }
                speedPopWindow.showPopupWindow(mRoot);  //显示PopupWindow
            }
        });

        //调整音量
        rl_fullscreen_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once like the speed popup. The selection updates the label and rebuilds
                // the loudness enhancer through setVoice.
                if (voicePopWindow == null) {
                    voicePopWindow = new VoicePopWindow(FullScreenActivity.this, voices, new VoicePopWindow.VoiceOnclickListner() {
                        @Override
                        public void onClick(String textVoice, float dataVoice) {
                            rl_fullscreen_voice.setText(textVoice);
                            setVoice(dataVoice);
                        }
                    });
                }
                voicePopWindow.showPopupWindow(mRoot);

            }
        });

        //播放暂停
        playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the URL is empty. A pause goes through the controller and
                // shows the large play image; playPlayer hides that image again on resume.
                if (!BaseUtil.isnull(videoUrl) && dmPlayer != null) {
                    if (dmPlayer.isPlaying()) {
                        mediaController.pause();
                        playImg.setVisibility(View.VISIBLE);
                    } else {
                            // Resuming goes through the network check rather than straight to
                            // play, so mobile data still asks first.
                            checkNetAndShow(true);
                    }
                }
            }
        });

        //清晰度
        clarity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built on each tap from the controller's current resolution
                // list. The tap is ignored while that list is null.
                if (mediaController != null && mediaController.getAvailableResolution()!=null){
                    popWindow = new ClarityPopWindow(FullScreenActivity.this, mediaController.getAvailableResolution(), new ClarityPopWindow.ClarityCallBack() {
                        @Override
                        public void clarityInfo(String s, final int position) {
                            clarity.setText(s);
                            if (dmPlayer != null) {
                                if (!BaseUtil.isnull(videoUrl)) {
                                    // Only a positive position is saved, so choosing a clarity
                                    // before playback starts cannot overwrite an earlier resume
                                    // point with 0.
                                    if (dmPlayer.getCurrentPosition() > 0) {
                                        videoPosition = (int) dmPlayer.getCurrentPosition();
                                        PrefUtils.putInt(videoUrl, videoPosition, FullScreenActivity.this);
                                    }
                                }
                                // The track index is applied to the player and also stored under
                                // "clarity" in PrefUtils.
                                dmPlayer.updateVideoTrack(position);
                                PrefUtils.putInt("clarity", position, FullScreenActivity.this);
                            }
                        }
                    });
                    // Marks the player's current video track in the list, or -1 when there is no
                    // player.
                    popWindow.setCurrentItem(dmPlayer == null ? -1 : dmPlayer.getVideoTrack());
                    popWindow.showPopupWindow(mRoot);
                }


            }
        });

        //控制横屏或竖屏
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clarity popup is closed first, because the layout changes under it. The
                // toggle only happens while the orientation listener reports itself registered,
                // which lockImg turns off by stopping the listener.
                if (popWindow != null && popWindow.isShowing())
                    popWindow.dismiss();
                if (screenSwitchUtils.getRegistered()) {
                    screenSwitchUtils.toggleScreen();// 切换屏幕方向
                }
            }
        });

        //锁屏
        lockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking hides the controller and header and stops the orientation listener, so
                // rotating the device no longer switches layouts. Unlocking shows them and
                // restarts the listener.
                if (!isLock) {
                    // 是未加锁状态，则改为已加锁状态，隐藏顶部、工具条
                    isLock = true;
                    lockImg.setImageResource(R.drawable.video_lock);//已加锁图标
                    mediaController.hide();
                    header.setVisibility(View.GONE);
                    screenSwitchUtils.stop();
                } else {
                    // 是已加锁状态，则改为未加锁状态，显示顶部、工具条
                    isLock = false;
                    lockImg.setImageResource(R.drawable.video_unlock);//未加锁图标
                    mediaController.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);

                    screenSwitchUtils.start(FullScreenActivity.this);
                }
            }
        });
    }

    /**
     * Loads the URL only when the player holds a different one, then seeks to videoPosition and
     * moves the controller's progress to match. Repeated calls from onResume or the dialog
     * therefore do not jump back to the saved point. Playback starts only when isplay is true.
     */
    private void startPlayVideo(final boolean isplay) {
                if (dmPlayer != null && !BaseUtil.isnull(videoUrl)) {
                    if (!videoUrl.equals(dmPlayer.getVideoUrl())) {
                        dmPlayer.setBufferingLoadEnable(true);
                        dmPlayer.setUrl(videoUrl);
                        dmPlayer.seekTo(videoPosition);
                        mediaController.setProgress(videoPosition);
                    }
                    if (isplay)
                        playPlayer();
                }
    }

    /**
     * Any previous enhancer is released before a new one is attached to the current audio session.
     * For example, v = 3.0 enables a target gain of 1500 millibels, while v = 1.0 only disables
     * the new enhancer.
     */
    private void setVoice(float v) {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (dmPlayer != null) {
            loudnessEnhancer = new LoudnessEnhancer(dmPlayer.getCurrentMediaPlayer().getAudioSessionId());
            if (loudnessEnhancer != null) {
                if (v != 1.0f) {
                    loudnessEnhancer.setTargetGain((int) (500 * v));
                    loudnessEnhancer.setEnabled(true);
                } else {
                    if (loudnessEnhancer.getEnabled()) {
                        loudnessEnhancer.setEnabled(false);
                    }
                }
            }
        }
    }

    //从横屏切换到竖屏
    private void changeTosmallFull() {
        // Portrait mode hides the controls offered only in landscape: clarity, lock, speed and
        // volume.
        if (popWindow != null && popWindow.isShowing())
            popWindow.dismiss();
        playIcon.setImageResource(R.drawable.task_video_amplification);//切换竖屏的图标
        clarity.setVisibility(View.GONE);
        lockImg.setVisibility(View.GONE);
        rl_fullscreen_speed.setVisibility(View.GONE);
        rl_fullscreen_voice.setVisibility(View.GONE);
        // The strip is dip2px(202) tall, with a top margin of half the screen height minus
        // dip2px(101), so it sits vertically centred.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 202));
        layoutParams.setMargins(0, ScreenToolsUtils.getScreenHeight(this) / 2 - DensityUtil.dip2px(this, 101), 0, 0);
        root.setLayoutParams(layoutParams);
        // 竖屏下显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen = false;
        hideOuterAfterFiveSeconds();
        // The lock belongs to landscape, so leaving landscape always unlocks and restarts the
        // orientation listener.
        lockImg.setImageResource(R.drawable.video_unlock);
        isLock = false;
        screenSwitchUtils.start(this);
    }

    //从竖屏切换到横屏
    private void changeToBigFull() {
        if (popWindow != null && popWindow.isShowing())
            popWindow.dismiss();
        playIcon.setImageResource(R.drawable.task_video_reduction);//切换横屏的图标
        lockImg.setVisibility(View.VISIBLE);
        rl_fullscreen_speed.setVisibility(View.VISIBLE);
        rl_fullscreen_voice.setVisibility(View.VISIBLE);
        // The clarity choice is offered only for .m3u8 URLs, and not when hideClarity is set.
        if (videoUrl.contains(".m3u8") && !hideClarity)
            clarity.setVisibility(View.VISIBLE);
        // In landscape the root fills the window with no margins, and the auto-hide countdown
        // restarts at the end.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        root.setLayoutParams(layoutParams);
        // 横屏下显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFullScreen = true;
        hideOuterAfterFiveSeconds();
    }

    // 初始化相关数据
    private void initData() {
        screenSwitchUtils = ScreenSwitchUtils.init(this);
        // 获取从其他地方传递过来的视频地址
        videoUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        hideClarity = getIntent().getBooleanExtra("flag", false);
        isTask = getIntent().getBooleanExtra("isTask", false);
        // The controller was found in initView, so task mode reaches it before any playback
        // starts.
        if (mediaController != null)
            mediaController.setTask(isTask);
        videoPosition = PrefUtils.getInt(videoUrl, 0, FullScreenActivity.this);//默认播放的位置
        titleTxt.setText(title);  //标题
        mRoot.setOnTouchListener(new RootViewOnTouchListener());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
        // Orientation is left unspecified at first; later layout switches request portrait or
        // landscape explicitly.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        FullScreenUtils.toggleHideyBar(this);// 隐藏导航栏

        // 获取屏幕宽
        playerWidth = getResources().getDisplayMetrics().widthPixels;
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // 获取系统最大音量
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Hidden whatever initView chose; it reappears only in changeToBigFull, or on STATE_READY
        // while in landscape.
        clarity.setVisibility(View.GONE);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Reads the connection type and the stored mobile-data confirmation before any view is
        // bound.
        isNotWifi = NetUtils.isConnectedAndNotWifiNet(this);
        isNext = PrefUtils.getBoolean("isNext",false, getApplication());
        mediaController = findViewById(R.id.full_screen_bar);
        surfaceview = findViewById(R.id.full_surfaceview);
        playIcon = mediaController.findViewById(R.id.ibtn_screen_control);
        clarity = mediaController.findViewById(R.id.rl_fullscreen_clarity);
        player_buffering = findViewById(R.id.full_player_buffering);
        rl_fullscreen_speed = mediaController.findViewById(R.id.rl_fullscreen_speed);
        rl_fullscreen_voice = mediaController.findViewById(R.id.rl_fullscreen_voice);
        back = findViewById(R.id.full_screen_back);
        lockImg = findViewById(R.id.full_screen_lock);
        mViewHolder = findViewById(R.id.full_screen_holder);
        root = findViewById(R.id.full_screen_root_ly);
        mRoot = findViewById(R.id.full_screen_root);
        header = findViewById(R.id.full_screen_header);
        titleTxt = findViewById(R.id.full_screen_title);
        brightnessTxt = findViewById(R.id.full_screen_brightness);
        volumeTxt = findViewById(R.id.full_screen_volume);
        fastForwardTxt = findViewById(R.id.full_screen_fastForward);
        fastForwardTarget = findViewById(R.id.full_screen_fastForward_target);
        fastForwardAll = findViewById(R.id.full_screen_fastForward_all);
        volumeIcon = findViewById(R.id.full_screen_volume_icon);
        playImg = findViewById(R.id.full_screen_play);
        brightnessBox = findViewById(R.id.full_screen_brightness_box);
        volumeBox = findViewById(R.id.full_screen_volume_box);
        fastForwardBox = findViewById(R.id.full_screen_fastForward_box);

            // Speed and volume buttons stay hidden until changeToBigFull shows them in landscape.
            rl_fullscreen_speed.setVisibility(View.GONE);
            rl_fullscreen_voice.setVisibility(View.GONE);

        lockImg.setVisibility(View.GONE);
        playImg.setVisibility(View.VISIBLE);
        // The "flag" extra hides the clarity control.
        if (hideClarity) {
            clarity.setVisibility(View.GONE);
        } else {
            clarity.setVisibility(View.VISIBLE);
        }
    }
    private void initPlayer() {
        // The storage state is only logged together with the URL.
        String state = Environment.getExternalStorageState();
        boolean mounted = state.equals(Environment.MEDIA_MOUNTED);
        LogUtils.i(TAG, videoUrl + mounted);
        // The player and its controller wiring are set up once. The controller's play button goes
        // through the network check, its pause through pausePlayer, and its seeks straight to the
        // player.
        if (dmPlayer == null) {
            dmPlayer = new DMPlayer(this);
            mediaController.setMediaPlayer(dmPlayer);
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
                public void seekto(long p) {
                    if (dmPlayer != null)
                        dmPlayer.seekTo(p);
                }
            }); // 设置视频控制
            dmPlayer.setSurfaceView(surfaceview);
            dmPlayer.addListener(new DMPlayListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    super.onPlayerStateChanged(playWhenReady, playbackState);
                    Log.e(TAG, "eventLogger---" + playbackState + "---STATE_READY");
                    // Each time the player becomes ready, the clarity button is shown only for
                    // .m3u8 sources in landscape with hideClarity unset. Its label is the
                    // resolution name at the current track index. Any exception, such as a null
                    // list or an index of -1, sets the fixed fallback label instead.
                    if (playbackState == Player.STATE_READY) {
                        // The orientation listener is started again each time playback becomes
                        // ready, unless the screen is locked.
                        if (!isLock)
                            screenSwitchUtils.start(FullScreenActivity.this);
                        Log.e(TAG, "eventLogger---STATE_READY已知");
                        try {
                            if (dmPlayer.getVideoUrl().contains(".m3u8") && isFullScreen && !hideClarity){
                                clarity.setVisibility(View.VISIBLE);
                            }else{
                                clarity.setVisibility(View.GONE);
                            }
                            clarity.setText(mediaController.getAvailableResolution()[dmPlayer.getVideoTrack()]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            clarity.setText("自动");
                        }
                    }
                    // If the network is gone and the URL is HTTP, the player is paused and a toast
                    // is shown. Both blocks can run for the same event.
                    if (playbackState == Player.STATE_ENDED) {
                        if (!NetUtils.isNetworkConnected(getApplicationContext())&&BaseUtil.isHttpUrl(videoUrl)){
                            pausePlayer();
                            ToastUtils.showToast(FullScreenActivity.this, "网络已断开,请检查网路连接...");
                        }
                        // On a non-empty URL, the saved position is reset to 0 so the next launch
                        // starts from the beginning. The page is then sent an 'endvideo' event
                        // through x5webview.instancecur before the activity finishes.
                        if (!BaseUtil.isnull(videoUrl)) {
                          mRoot.setClickable(false);
                            videoPosition = 0;
                            PrefUtils.putInt(videoUrl, videoPosition, FullScreenActivity.this);
                            LogUtils.i("---->>","ddddddddddddddddddendvideo");
                            x5webview.instancecur.evalJS("jQuery('body').trigger('endvideo');");
                            finish();
                        }
                    }
                }

                @Override
                public void onPlayerError(final ExoPlaybackException error) {
                    // The resume point is taken from the controller's seek bar at error time and
                    // stored only when positive.
                    videoPosition = mediaController.getSeekBar().getProgress();
                    LogUtils.e("---->>","---->>onError"+videoPosition);
                    if (videoPosition > 0 && !BaseUtil.isnull(videoUrl))
                        PrefUtils.putInt(videoUrl, videoPosition, FullScreenActivity.this);
                }
            });
        }
        mediaController.setActivity(this); //设置Activity
    }

    /**
     * Both helpers skip a released player and keep the controller's play and pause UI in step.
     * Only playPlayer hides the large play image.
     */
    private void playPlayer() {
        if (dmPlayer != null && !dmPlayer.isReleased()) {
            dmPlayer.play();
            playImg.setVisibility(View.GONE);
            if (mediaController != null)
                mediaController.playUI();
        }
    }

    private void pausePlayer() {
        if (dmPlayer != null && !dmPlayer.isReleased()) {
            dmPlayer.pause();
            if (mediaController != null)
                mediaController.pauseUI();
        }
    }

    //设置五秒后自动隐藏头和尾
    private void hideOuterAfterFiveSeconds() {
        // Only one timer is kept: any earlier countdown is cancelled, so each call restarts the
        // full 5000 ms.
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        barTimer = new Timer();
        barTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mediaController != null) {
                    // The TimerTask runs on the Timer's own thread, so the view changes are posted
                    // to the controller's main-thread handler. In landscape the lock icon is
                    // hidden too, and lockState records that.
                    mediaController.getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mediaController.hide();
                            header.setVisibility(View.GONE);
                            if (isFullScreen) {
                                lockState = false;//隐藏了
                                lockImg.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * Clears the saved position for this URL and sends 'drawToClose' to the page. It does not
     * finish the activity.
     */
    public void exitPlay(){     //清除缓存的播放进度并通知页面关闭
        LogUtils.i("---->>", "dddddddddddddddddddrawToClose");
        videoPosition = 0;
        PrefUtils.putInt(videoUrl, 0, FullScreenActivity.this);
        x5webview.instancecur.evalJS("jQuery('body').trigger('drawToClose');");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keep-screen-on is cleared while in the background and restored in onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (dmPlayer != null && !dmPlayer.isReleased()) {
            isPlaying = dmPlayer.isPlaying();
            pausePlayer();
        }
    }
    @Override
    protected void onResume() {
        LogUtils.v(TAG, "onResume");
        // On the first resume isPlaying is still false, so this only ensures the URL is loaded.
        // The first play comes from checkNetAndShow in onCreate.
        startPlayVideo(isPlaying);
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onRestart() {
        LogUtils.v(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        LogUtils.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released, followed by the enhancer attached to its audio
        // session and the orientation listener.
        if (dmPlayer != null) {
            dmPlayer.stopPlayback();
            dmPlayer.release();
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        if (screenSwitchUtils.getRegistered()) {
            screenSwitchUtils.stop();
        }
        super.onDestroy();
        LogUtils.v(TAG, "onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (screenSwitchUtils.isPortrait()) {
            changeTosmallFull();
        } else {
            changeToBigFull();
        }
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // The baseline is read once per drag, and percent is the total vertical travel from the
        // drag's start, so the volume tracks the finger instead of accumulating. For example, with
        // a maximum of 15, a baseline of 5 and an upward drag of 0.4 of the height, the index is 6
        // + 5 = 11, shown as 73%.
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0)
                volume = 0;
        }
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // 变更显示
        int i = (int) (index * 1.0 / mMaxVolume * 100);
        String s = i + "%";
        // At 0 the label is left empty and the muted icon is shown.
        if (i == 0) {
            s = "";
        }
        volumeTxt.setText(s);
        volumeIcon.setImageResource(i == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
        volumeBox.setVisibility(View.VISIBLE);
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        // screenBrightness is negative when the window follows the system setting, so any value at
        // or below 0 starts from 0.5. For example, a baseline of 0.5 plus an upward drag of 0.3
        // gives 0.8, shown as 80%. The result is clamped to 0.01..1.
        if (brightness < 0) {
            brightness = getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f)
                brightness = 0.50f;
            if (brightness < 0.01f)
                brightness = 0.01f;
        }
        brightnessBox.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getWindow().setAttributes(lpa);
        brightnessTxt.setText((int) (lpa.screenBrightness * 100) + "%");

    }

    /**
     * 滑动改变播放进度
     *
     * @param percent
     */
    private void onProgressSlide(float percent) {
        // Works in whole seconds. The step is percent times the smaller of 200 and the time left.
        // For example, at 100 s of 600 s, dragging right across half the width gives 0.5 × 200 =
        // 100, so the target is 200 s.
        int position = (int) (dmPlayer.getCurrentPosition() / 1000);
        int duration = (int) (dmPlayer.getDuration() / 1000);
        int delta = (int) (percent * Math.min(200, duration - position));
        newPosition = delta + position;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        // In task mode the target cannot pass the seek bar's getMaxDragPrecent value divided by
        // 1000. Delta is zeroed so no overlay is shown at the cap.
        if (isTask) {
            if (newPosition > mediaController.getSeekBar().getMaxDragPrecent() / 1000) {
                newPosition = mediaController.getSeekBar().getMaxDragPrecent() / 1000;
                delta = 0;

            }
        }

        if (delta != 0) {
            fastForwardBox.setVisibility(View.VISIBLE);
            String text = delta > 0 ? ("快进" + delta) : ("快退" + -delta);
            fastForwardTxt.setText(text + "秒");
            fastForwardTarget.setText(generateTime(newPosition) + "/");
            fastForwardAll.setText(generateTime(duration));
        }
    }

    /**
     * Seconds to a clock string: 125 gives 02:05, and 3725 gives 01:02:05, with hours only when
     * non-zero.
     */
    private String generateTime(int position) {
        int second = position % 60;
        int minute = position / 60 % 60;
        int hour = position / 3600;
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
    }


    @Override
    public void onNetChange(int netType) {
        Log.e(TAG, "onNetChange---" + netType);
        // 对网络连接状态进行判断
        isNext = PrefUtils.getBoolean("isNext",false, getApplicationContext());
        Log.e(TAG, "isNext---" + isNext);
        switch (netType) {
            case NetUtils.NETWORK_MOBILE:
                if (isNext)
                    return;
                   checkNetAndShow(true);
                break;
            case NetUtils.NETWORK_WIFI:
                if (customDialog!=null&&customDialog.isShowing())
                    customDialog.cancel();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back returns to the portrait strip and the orientation helper is toggled
        // to match. In portrait, the listener is stopped and the activity finishes. Every key
        // returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isFullScreen) {
                    changeTosmallFull();
                    screenSwitchUtils.toggleScreen();
                } else {
                    if (screenSwitchUtils.getRegistered())
                        screenSwitchUtils.stop();
                    finish();
                }
                break;
        }
        return false;
    }

    private class RootViewOnTouchListener implements View.OnTouchListener {

        PlayerGestureListener playerGestureListener = new PlayerGestureListener();
        final GestureDetector gestureDetector = new GestureDetector(FullScreenActivity.this, playerGestureListener);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // onDown and onSingleTapUp return true, so a plain tap is consumed by the detector.
            // endGesture runs for an ACTION_UP the detector leaves unhandled, such as the end of a
            // drag.
            if (gestureDetector.onTouchEvent(event))
                return true;
            // 处理手势结束
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    endGesture();
                    break;
            }
            return false;

        }

        /**
         * 手势结束
         */
        private void endGesture() {
            // Resetting the sentinels makes the next drag read fresh volume and brightness
            // baselines.
            volume = -1;
            brightness = -1f;
            brightnessBox.setVisibility(View.GONE);
            volumeBox.setVisibility(View.GONE);
            fastForwardBox.setVisibility(View.GONE);
            // A seek happens only after a horizontal drag with a target above 0. In task mode the
            // seek is skipped when the target is within 1 s of the current position.
            if (playerGestureListener.isToSeek() && newPosition > 0) {
                if (isTask) {
                    if (Math.abs(dmPlayer.getCurrentPosition() / 1000 - newPosition) > 1)
                        dmPlayer.seekTo(newPosition * 1000);
                } else
                    dmPlayer.seekTo(newPosition * 1000);
            }
            newPosition = -1;
        }
    }

    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * firstTouch is set on each down and cleared by the first scroll, which fixes the drag's
         * direction and side. volumeControl is true when the drag starts on the right half. toSeek
         * is true when the first step was at least as horizontal as vertical.
         */
        private boolean firstTouch;
        private boolean volumeControl;
        private boolean toSeek;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Ignored while locked in landscape; otherwise a double tap acts like the play/pause
            // image.
            if (isLock&&isFullScreen)
                return false;
            playImg.performClick();
            return super.onDoubleTap(e);
        }

        public boolean isToSeek() {
            return toSeek;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Any pending auto-hide is cancelled first. While locked in landscape, a touch only
            // toggles the lock icon. Otherwise it toggles the controller and header, plus the lock
            // icon in landscape. Returning true lets the detector deliver the rest of the gesture.
            firstTouch = true;
            if (barTimer != null) {
                barTimer.cancel();
                barTimer = null;
            }

            if (mediaController != null) {
                if (isFullScreen&&isLock) {
                    if (!lockState) { //未显示
                        lockState = true;//显示
                        lockImg.setVisibility(View.VISIBLE);
                    }else{
                        lockState = false;
                        lockImg.setVisibility(View.GONE);
                    }
                    hideOuterAfterFiveSeconds(); // 五秒后自动隐藏边栏
                } else if (mediaController.getVisibility() == View.VISIBLE) {
                    mediaController.hide();
                    hideStatusBar();
                    header.setVisibility(View.GONE);
                    if (isFullScreen) {
                        lockImg.setVisibility(View.GONE);
                    }
                } else {
                    mediaController.show();
                    header.setVisibility(View.VISIBLE);
                    hideOuterAfterFiveSeconds(); // 五秒后自动隐藏边栏
                    if (isFullScreen) {
                        lockImg.setVisibility(View.VISIBLE);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isLock) {
                // x and y are the total travel from the drag's start, positive when moving left or
                // up. Seeking negates x so a rightward drag moves forward.
                float mOldX = (e1 != null) ? e1.getX() : 0, mOldY = (e1 != null) ? e1.getY() : 0;
                float x = mOldX, y = mOldY;
                if (e2 != null) {
                    y = mOldY - e2.getY();
                    x = mOldX - e2.getX();
                }
                if (firstTouch) { // 判断是水平移动还是垂直移动
                    playerWidth = getResources().getDisplayMetrics().widthPixels;
                    toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                    // For example, on a 1080 px wide screen a drag starting at x = 700 lies beyond
                    // 540, so it controls volume; one starting further left controls brightness.
                    volumeControl = mOldX > playerWidth * 0.5f;
                    firstTouch = false;
                }
                if (toSeek) {
                    onProgressSlide(-x / root.getWidth());
                } else {
                    float percent = y / root.getHeight();
                    if (volumeControl) {
                        onVolumeSlide(percent);
                    } else {
                        onBrightnessSlide(percent);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    /**
     * The dialog is built once and reused, and it keeps the immediatelyplay value from its first
     * creation. Confirming starts playback and stores "isNext" as true. On mobile data with no
     * live player, the method returns without playing.
     */
    public void checkNetAndShow(final boolean immediatelyplay) {
        isNext = PrefUtils.getBoolean("isNext",false, getApplicationContext());
        Log.e(TAG, "checkNetAndShow isNext---" + isNext);
        // 网络监测
        int netWorkState = NetUtils.getNetWorkState(getBaseContext());
        Log.e(TAG, "checkNetAndShow netWorkState---" + netWorkState);
        // Mobile data with no earlier confirmation pauses playback and asks first. All other
        // states go straight to startPlayVideo.
        if (netWorkState == NetUtils.NETWORK_MOBILE) {
            if (!isNext) {
                if (dmPlayer != null && !dmPlayer.isReleased()) {
                    if (mediaController != null) {
                        mediaController.pause();
                    }
                    if (customDialog == null) {
                        customDialog = new CustomDialog(FullScreenActivity.this, new CustomDialog.OnItemCheckListener() {
                            @Override
                            public void onItemCheck() {
                                startPlayVideo(immediatelyplay);
                                PrefUtils.putBoolean("isNext", true, getApplicationContext());
                            }
                        });
                    }
                   if (!customDialog.isShowing())
                        customDialog.show();
                }
                return;
            }
        }
        startPlayVideo(immediatelyplay);
    }


}
