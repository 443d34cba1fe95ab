/*
 * A bar view that drives a DMPlayer built elsewhere instead of creating its own: it inflates a
 * layout with a play button, a seek bar, position and duration text and a clarity button, and
 * mirrors player events onto them. setMediaPlayer registers a DMPlayListener whose state callbacks
 * enable or disable the controls, restore the saved clarity index and resume position, and show or
 * hide buffering. User actions leave only through OnPlayerInterface (onPlay, onPause, seekto),
 * while the visual play and pause switch happens in playUI and pauseUI, which this class never
 * calls itself. After playUI, a Timer fires every 500 ms and posts onPositionUpdate to the main
 * thread, which syncs progress and buffered position and fires VideoTimerListner.commitTaskState
 * near the end. Saved state lives in PrefUtils: the key "clarity" holds a track index, and the
 * video URL holds the last position.
 */
package io.dcloud.H57C6F73B.exo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import io.dcloud.H57C6F73B.R;
import io.dcloud.H57C6F73B.utils.BaseUtil;
import io.dcloud.H57C6F73B.utils.LogUtils;
import io.dcloud.H57C6F73B.utils.PrefUtils;
import io.dcloud.H57C6F73B.widget.CustomSeekBar;
import io.dcloud.H57C6F73B.x5video.FullScreenActivity;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 控制已有播放器 不自己创建
 * */
public class SimpleMediaControllerEXO extends RelativeLayout {
    private static final String TAG = "SimpleMediaControllerEXO";
    /**
     * Period in milliseconds between position ticks, used as the Timer's fixed-delay period.
     */
    private static final int POSITION_REFRESH_TIME = 500;
    /**
     * Non-null only between startPositionTimer and stopPositionTimer; each start cancels any
     * earlier timer, so at most one ticks at a time.
     */
    private Timer positionTimer;
    /**
     * Timer ticks run on a background thread, and this handler moves the UI work onto the main
     * looper.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private CustomSeekBar seekBar;
    private TextView positionView;
    private TextView durationView;
    /**
     * True while the user's finger is on the seek bar; onPositionUpdate leaves the progress alone
     * meanwhile so it doesn't fight the drag.
     */
    boolean mbIsDragging = false;
    private TextView resolutionButton;
    /**
     * Labels built from the bitrates of the player's variant formats, or null when there are none.
     */
    private String[] availableResolution = null;
    /**
     * Cleared after the first STATE_READY, so the saved resume position is applied to the bar only
     * once.
     */
    private boolean isFirstPlay = true;
    private boolean isDestroy = false;//判断页面是否销毁
    private boolean isTask = false;//判断是否为任务
    /**
     * Latches once setMax gets a positive value; every later setMax call returns at once.
     */
    private boolean isMaxSetted = false;
    /**
     * Last known position in ms, taken from ticks when it is positive and no drag is active, and
     * from the thumb when a drag ends.
     */
    private long currentPositionInMilliSeconds = 0;
    private ImageView playButton;
    private ImageView playImg;
    private ProgressBar player_buffering;
    private DMPlayer dmPlayer;
    private FullScreenActivity activity;
    private VideoTimerListner timerListner;
    /**
     * One-shot guard for commitTaskState; it is cleared when that callback fires and set again
     * only by setActivity.
     */
    boolean canCommitTaskState = true;

    private OnPlayerInterface onPlayerInterface;

    public SimpleMediaControllerEXO(Context context) {
        super(context);
        initUI();
    }


    public SimpleMediaControllerEXO(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }


    /**
     * Called by both constructors, so every child view is found and wired before any setter can
     * run.
     */
    private void initUI() {
        ((LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bar_simple_media_controller, this);
        this.playButton = findViewById(R.id.btn_play_ly);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dmPlayer == null) {
                    LogUtils.d(TAG, "playButton checkstatus changed, but bindView=null");
                } else if (dmPlayer.isPlaying()) {
                    LogUtils.d(TAG, "playButton: Will invoke pause()");
                    pause();
                } else {
                    LogUtils.d(TAG, "playButton: Will invoke resume()");
                    play();
                }

            }
        });

        this.positionView = this.findViewById(R.id.tv_position);

        this.seekBar = this.findViewById(R.id.seekbar);
        // Placeholder max until the real duration arrives through STATE_READY or setMax; progress
        // is always in milliseconds.
        this.seekBar.setMax(Integer.MAX_VALUE);
        this.seekBar.setProgress(0);
        this.durationView = this.findViewById(R.id.tv_duration);
        this.resolutionButton = (TextView) this
                .findViewById(R.id.rl_fullscreen_clarity);
        this.seekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // In task mode every progress change, whether from the user or from a
                        // setProgress call, is also passed to setMaxDragPrecent with the
                        // millisecond progress as its argument.
                        if (isTask) {
                            SimpleMediaControllerEXO.this.seekBar.setMaxDragPrecent(progress);
                        }
                        // The position text follows the thumb during drags as well, because the
                        // progress value is itself a millisecond position.
                        SimpleMediaControllerEXO.this.updatePostion(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        SimpleMediaControllerEXO.this.mbIsDragging = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Seeks only when the player reports a positive duration, and hands seekto
                        // the thumb's millisecond value.
                        if (SimpleMediaControllerEXO.this.dmPlayer.getDuration() > 0) {
                            SimpleMediaControllerEXO.this.currentPositionInMilliSeconds = seekBar
                                    .getProgress();
                            if (onPlayerInterface != null)
                                onPlayerInterface.seekto(seekBar.getProgress());
                        }
                        // Cleared after the seek request, so the next tick moves the progress
                        // again.
                        SimpleMediaControllerEXO.this.mbIsDragging = false;
                    }
                });

        // Controls start disabled; STATE_READY or playUI turns them back on.
        this.enableControllerBar(false);

    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public CustomSeekBar getSeekBar() {
        return seekBar;
    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }


    /**
     * Zero initial delay, so the first update is posted right away; each tick posts to the main
     * thread, not running onPositionUpdate on the Timer thread.
     */
    private void startPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPositionUpdate();
                    }
                });
            }
        }, 0L, POSITION_REFRESH_TIME);
    }

    private void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * The timer ends with the page: it is cancelled when the bar leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopPositionTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Each call adds one more listener to the given player, so binding the same player twice makes
     * every callback run twice.
     */
    public void setMediaPlayer(DMPlayer player) {
        this.dmPlayer = player;
        this.dmPlayer.addListener(new DMPlayListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e(TAG, "eventLogger---Simp--onPlayerError:" + "错误");

                // On error the big play icon is shown, ticking stops, only the play button stays
                // usable, and the text shows the last position and duration, or 0 with no player.
                playImg.setVisibility(View.VISIBLE);
                stopPositionTimer();
                setPlayBtnEnable(true);
                resolutionButton.setEnabled(false);
                setPlayImage(true);
                seekBar.setEnabled(false);
                int postion = dmPlayer == null ? 0 : (int) dmPlayer.getCurrentPosition();
                updatePostion(postion);
                int duration = dmPlayer == null ? 0 : (int) dmPlayer.getDuration();
                updateDuration(duration);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Log.e(TAG, "eventLogger---onTimelineChanged reason = " + reason);
                // Only a playlist change counts as a new video; when it won't start on its own,
                // the listener still gets videoPlay and then videoPause.
                if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {
                    if (dmPlayer.getPlayWhenReady() == true) {
                        if (timerListner != null) {
                            timerListner.videoPlay();// 视频开始的时候
                        }
                    } else {
                        if (timerListner != null) {
                            timerListner.videoPlay(); //视频开始的时候
                            timerListner.videoPause();//视频暂停的时候
                        }
                    }
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady == true) {
                    Log.e(TAG, "eventLogger---Simp--playWhenReady:" + playWhenReady);
                }

                Log.e(TAG, "eventLogger---Simp--onPlayerStateChanged:" + playbackState + ":" + playbackState);
                super.onPlayerStateChanged(playWhenReady, playbackState);
                // READY rebuilds the resolution labels and reapplies the saved clarity index,
                // clamped to the last variant: a saved 3 with two variants becomes 1.
                if (playbackState == Player.STATE_READY) {
                    hidebuffering();
                    setPlayBtnEnable(true);
                    seekBar.setEnabled(true);
                    SimpleMediaControllerEXO.this.setAvailableResolution(dmPlayer.getVariantInfo());
                    if ((SimpleMediaControllerEXO.this.getAvailableResolution() != null
                            && SimpleMediaControllerEXO.this.getAvailableResolution().length >= 1) == true) {

                        int position = PrefUtils.getInt("clarity", -1,
                                SimpleMediaControllerEXO.this.getContext());
                        // -1 is the default that PrefUtils returns when no clarity choice has been
                        // saved.
                        if (position != -1) {
                            if (!(position < SimpleMediaControllerEXO.this.getAvailableResolution().length)) {
                                position = SimpleMediaControllerEXO.this.getAvailableResolution().length - 1;
                            }
                            dmPlayer.updateVideoTrack(position);

                        }

                    }

                    int duration = dmPlayer == null ? 0 : (int) dmPlayer.getDuration();
                    updateDuration(duration);
                    // Max equals the duration in ms, so progress and playback position share one
                    // scale.
                    seekBar.setMax((int) dmPlayer.getDuration());
                    // setProgress only moves the thumb and the position text; it fires
                    // onProgressChanged but not onStopTrackingTouch, so the player itself is not
                    // sought here.
                    if (isFirstPlay) {
                        int lastPlayPosition = PrefUtils.getInt(dmPlayer.getVideoUrl(), 0, getContext());
                        setProgress(lastPlayPosition);
                    }
                    resolutionButton.setEnabled(true);
                    isFirstPlay = false;
                }

                // Buffering disables every control and shows the spinner; any other state hides
                // the spinner, which also re-syncs the bar's visibility.
                if (playbackState == Player.STATE_BUFFERING) {
                    Log.e(TAG, "eventLogger---Simp--STATE_BUFFERING");
                    setPlayBtnEnable(false);
                    resolutionButton.setEnabled(false);
                    seekBar.setEnabled(false);
                    showbuffering();
                } else {
                    hidebuffering();
                }

                // ENDED stops ticking and pins the thumb at max so the bar reads as finished.
                if (playbackState == Player.STATE_ENDED) {
                    Log.e(TAG, "eventLogger---Simp--STATE_ENDED");

                    stopPositionTimer();
                    LogUtils.d(TAG, "STATE_ENDED setProgress " + seekBar.getMax());
                    setProgress(seekBar.getMax());
                    seekBar.setEnabled(false);
                    setPlayBtnEnable(true);

                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Log.e(TAG, "eventLogger---Simp--onIsPlayingChanged");
                // setPlayImage(true) draws the play icons shown while stopped, hence the negation.
                setPlayImage(!isPlaying);
                if (isPlaying) {
                    playImg.setVisibility(GONE);
                    if (timerListner != null) {
                        timerListner.videoResume();
                    }
                } else {
                    if (timerListner != null) {
                        timerListner.videoPause();
                    }

                    // While buffering the big play icon stays hidden, leaving the spinner alone on
                    // screen.
                    int state = dmPlayer.getPlaybackState();
                    if (state != Player.STATE_BUFFERING) {
                        playImg.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    public void setPlayBtn(ImageView playImg) {
        this.playImg = playImg;
    }

    /**
     * Does nothing until a player is bound; also shows the overlay icon set through setPlayBtn.
     */
    public void show() {
        if(dmPlayer == null){
            return;
        }
        setVisibility(VISIBLE);
        if (playImg != null)
            playImg.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        if (playImg != null)
            playImg.setVisibility(GONE);
    }

    public boolean getIsDragging() {
        return this.mbIsDragging;
    }

    private void updateDuration(int duration) {
        if (this.durationView != null) {
            this.durationView.setText(formatMilliSecond(duration));
        }

    }

    private void updatePostion(int position) {
        if (positionView != null) {
            LogUtils.d("time", "time---" + position + "---" + formatMilliSecond(position));
            positionView.setText(formatMilliSecond(position));
        }
    }

    /**
     * 将毫秒转换成时分秒的格式为00:00
     *
     * @param time 毫秒数
     * @return 返回时分秒的格式为00:00
     */
    private String formatMilliSecond(int time) {
        // Example: 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s and 2 min, so "01:02:05";
        // 65000 ms has hour 0 and gives "01:05".
        int hour = 0;
        int minute = 0;
        int second = 0;
        second = (time / 1000);
        minute = second / 60;
        hour = second / 3600;
        second = second % 60;
        minute = minute % 60;
        return hour == 0 ? String.format("%02d:%02d",
                minute, second) : String.format("%02d:%02d:%02d",
                hour, minute, second);
    }

    /**
     * STATE_READY calls seekBar.setMax directly and does not go through this latch; a zero or
     * negative max still updates the text but leaves the latch open.
     */
    public void setMax(int max) {
        if (isMaxSetted) {
            return;
        }
        if (this.seekBar != null) {
            this.seekBar.setMax(max);
        }
        updateDuration(max);
        if (max > 0) {
            isMaxSetted = true;
        }

    }

    /**
     * The cast makes any Activity that isn't a FullScreenActivity throw ClassCastException; it
     * also allows commitTaskState to fire once more.
     */
    public void setActivity(Activity activity) {
        canCommitTaskState = true;
        this.activity = (FullScreenActivity) activity;
    }

    public void setProgress(int progress) {
        LogUtils.d(TAG, "setProgress " + progress);
        if (this.seekBar != null) {
            this.seekBar.setProgress(progress);
        }


    }

    /**
     * A negative value resets the drag limit instead of setting one.
     */
    public void setSeekBarMaxDragPrecent(int precent) {
        LogUtils.d(TAG, "setSeekBarMaxDragPrecent " + precent);
        if (this.seekBar != null) {
            if (precent < 0) {
                seekBar.reSetMaxDragPrecent();
            } else {
                seekBar.setMaxDragPrecent(precent);
            }
        }
    }

    /**
     * Skips the negative-value branch and passes the value straight to forceSetMaxDragPrecent.
     */
    public void forceSetSeekBarMaxDragPrecent(int precent) {
        seekBar.forceSetMaxDragPrecent(precent);
    }

    /**
     * Writes only when the value changed, since this runs on every tick.
     */
    public void setCache(int bufferedPosition) {
        if (this.seekBar != null && bufferedPosition != this.seekBar.getSecondaryProgress()) {
            this.seekBar.setSecondaryProgress(bufferedPosition);
        }
    }

    /**
     * The overlay icon is included only if setPlayBtn ran before this call.
     */
    public void enableControllerBar(final boolean enable) {
        seekBar.setEnabled(enable);
        playButton.setEnabled(enable);
        if (playImg != null)
            playImg.setEnabled(enable);
    }

    /**
     * Each tick pushes the buffered position, records the player position, and moves the bar when
     * it is visible and not being dragged; it returns false on every path.
     */
    public boolean onPositionUpdate() {
        if (dmPlayer == null || dmPlayer.getCurrentMediaPlayer() == null) {
            return false;
        }
        onTotalCacheUpdate();
        long position = dmPlayer.getCurrentPosition();
        long lastPosition = this.currentPositionInMilliSeconds;
        if ((position > 0) && (!getIsDragging())) {
            this.currentPositionInMilliSeconds = position;
        }
        // A hidden bar still records the position but returns before the end-of-video check, so
        // commitTaskState can't fire while it is hidden.
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!getIsDragging()) {
            int max = (int) dmPlayer.getDuration();
            // Zero, negative or 1 ms durations are skipped, so an unknown length never becomes the
            // bar's max.
            if (max > 1) {
                setMax(max);
                // Compares with the value stored before this tick: a paused player reports the
                // same position, so the progress is not set again.
                if (lastPosition != position) {
                    LogUtils.d(TAG, "onPositionUpdate setProgress " + position);
                    setProgress((int) position);
                }
            }
        }
        // Fires once the remaining time is 20 s or less, e.g. duration 300000 and position 280000
        // leave exactly 20000. canCommitTaskState lets commitTaskState run only once until
        // setActivity sets it back to true.
        if (dmPlayer != null && dmPlayer.getDuration() > 0 && (dmPlayer.getDuration() - dmPlayer.getCurrentPosition()) <= 20 * 1000) {
            LogUtils.i("---->>", dmPlayer.getDuration() + "--" + dmPlayer.getCurrentPosition());
            if (timerListner != null) {
                if (canCommitTaskState) {
                    canCommitTaskState = false;
                    timerListner.commitTaskState();
                }
            }
        }
        return false;
    }

    public void setTask(boolean task) {
        isTask = task;
    }

    private void setPlayBtnEnable(boolean enable) {
        playButton.setEnabled(enable);
        if (playImg != null)
            playImg.setEnabled(enable);
    }

    /**
     * true draws the play icons for the stopped look; false draws the suspend and pause icons for
     * the playing look.
     */
    private void setPlayImage(boolean isPlaying) {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.task_video_play);
            if (playImg != null)
                playImg.setImageResource(R.drawable.task_video_icon_play);
        } else {
            playButton.setImageResource(R.drawable.task_video_suspend);
            if (playImg != null)
                playImg.setImageResource(R.drawable.task_video_icon_pause);
        }
    }

    public String[] getAvailableResolution() {
        return this.availableResolution;
    }


    /**
     * Null or empty input stores null, so callers need only a null check plus a length check.
     */
    public void setAvailableResolution(Format[] availableResolution) {
        LogUtils.d(TAG, "setAvailableResolution = " + Arrays.toString(availableResolution));
        if ((availableResolution == null) || (availableResolution.length < 1)) {
            this.availableResolution = null;
            return;
        }
        String[] resolutions = new String[availableResolution.length];
        for (int i = 0; i < availableResolution.length; i++) {
            resolutions[i] = getDescriptionOfResolution(availableResolution[i]);
        }
        this.availableResolution = resolutions;
        Log.e(TAG, "setAvailableResolution++" + Arrays.toString(this.availableResolution));
    }

    /**
     * Buckets bitrate in bits per second: up to 512000 gives 流畅, up to 1024000 gives 标清, above
     * that 高清; a zero or negative bitrate keeps 未知. Example: 800000 gives 标清.
     */
    public String getDescriptionOfResolution(Format resolutionType) {
        String result = "未知";
        LogUtils.d(TAG, "resolutionType:" + resolutionType);
        try {
            int bitrate = resolutionType.bitrate;

            if (bitrate > 0) {
                if (bitrate <= (512 * 1000)) {
                    result = "流畅";
                } else if (bitrate <= (1024 * 1000)) {
                    result = "标清";
                } else {
                    result = "高清";
                }
            }
        } catch (Exception ex) {
            LogUtils.d(TAG, "getDescriptionOfResolution exception:" + ex.getMessage());
        }
        LogUtils.d(TAG, "getDescriptionOfResolution orig=" + resolutionType + ";result=" + result);

        return result;
    }


    /**
     * Only forwards the request; the icons change later, in onIsPlayingChanged or playUI.
     */
    public void play() {
        if (onPlayerInterface != null)
            onPlayerInterface.onPlay();
    }

    /**
     * Of the methods shown, the only one that starts the position timer; pauseUI does not stop it.
     */
    public void playUI() {
        startPositionTimer();
        seekBar.setEnabled(true);
        setPlayBtnEnable(true);
        setPlayImage(false);
    }

    public void pause() {
        if (onPlayerInterface != null)
            onPlayerInterface.onPause();
    }

    /**
     * Saves the resume position under the video URL key, read back on the first STATE_READY.
     */
    public void pauseUI() {
        if (dmPlayer != null && !BaseUtil.isnull(dmPlayer.getVideoUrl())) {
            int p = (int) dmPlayer.getCurrentPosition();
            // Example: duration 60000 with position 59800 differs by 200, under 300, so 0 is
            // saved.
            if (Math.abs(dmPlayer.getDuration() - dmPlayer.getCurrentPosition()) < 300L)//当播放到结束时，重置记录时间为0
            {
                p = 0;
            }
            PrefUtils.putInt(dmPlayer.getVideoUrl(), p, getContext());
        }
        setPlayBtnEnable(true);
        setPlayImage(true);
    }

    private void showbuffering() {
        if (player_buffering != null) {
            player_buffering.setVisibility(VISIBLE);
        }

        if (playImg != null)
            playImg.setVisibility(GONE);
    }

    private void hidebuffering() {
        if (player_buffering != null) {
            player_buffering.setVisibility(GONE);
        }

        if (seekBar.getVisibility() == VISIBLE) {
            show();
        } else {
            hide();
        }

    }

    public void setPlayer_buffering(ProgressBar player_buffering) {
        this.player_buffering = player_buffering;
    }

    /**
     * Reads the buffered position now and applies it on a later main-loop pass through post, even
     * when called from the main thread.
     */
    private void onTotalCacheUpdate() {
        if (dmPlayer == null || dmPlayer.getCurrentMediaPlayer() == null) {
            return;
        }
        final long buffedPosition = dmPlayer
                .getContentBufferedPosition();
        mainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                SimpleMediaControllerEXO.this.setCache((int) buffedPosition);
            }

        });
    }

    /**
     * Playback lifecycle callbacks to the host; here commitTaskState fires once near the end, and
     * pageClose and videoDestroy are never invoked by this class.
     */
    public interface VideoTimerListner {
        void commitTaskState();

        // 退出当前视频播放界面
        void pageClose();

        void videoDestroy();

        /**
         * The three default methods only log, so a host overrides only the events it cares about.
         */
        default void videoPlay() {  //视频开始的时候
            LogUtils.e("VideoTimerListner", "VideoTimerListner--videoPlay");
        }

        default void videoPause() { //视频暂停的时候
            LogUtils.e("VideoTimerListner", "VideoTimerListner--videoPause");
        }

        default void videoResume() {//视频重新播放
            LogUtils.e("VideoTimerListner", "VideoTimerListner--videoResume");
        }
    }


    /**
     * Outgoing user actions; seekto receives the thumb position in milliseconds.
     */
    public interface OnPlayerInterface {
        void onPlay();

        void onPause();

        void seekto(long pos);
    }

    public void setOnPlayerInterface(OnPlayerInterface onPlayerInterface) {
        this.onPlayerInterface = onPlayerInterface;
    }

    public void setTimerListner(VideoTimerListner timerListner) {
        this.timerListner = timerListner;
    }
}
