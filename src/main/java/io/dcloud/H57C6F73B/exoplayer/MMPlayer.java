/*
 * Wraps one ExoPlayer instance for playing a single URI and reports progress through
 * MMPlayerPlayListener. The constructor builds the player and registers an event listener that
 * turns ExoPlayer state changes into onStop, onPause and onError. It also starts a background
 * thread that posts a progress check to the creating thread's Handler every 20 ms. Callers prepare
 * media with setSource, then drive it with play, pause, seekTo and stop. The isPlaying flag those
 * calls set gates the progress check, which reports onPlayTime and treats the last second as
 * completion. release and destory both set destory, which ends the thread, and then free the
 * player.
 */
package io.dcloud.H57C6F73B.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.dcloud.H57C6F73B.utils.LogUtils;

public class MMPlayer {

    public MMPlayerPlayListener mmPlayerPlayListener;

    private final String TAG = "MMPlayer";

    /**
     * Runs the 20 ms polling loop started in the constructor; it exits only once destory is set.
     */
    public Thread threadPlaying;

    /**
     * Volatile because the polling thread reads it while release or destory set it from the
     * caller's thread; the posted check rereads it so a poll queued before release returns without
     * touching the released player.
     */
    public volatile boolean destory = false;

    public void setMMPlayerPlayListener(MMPlayerPlayListener mmPlayerPlayListener) {
        this.mmPlayerPlayListener = mmPlayerPlayListener;
    }

    public MMPlayerPlayListener getMmPlayerPlayListener() {
        return mmPlayerPlayListener;
    }

    /**
     * Set by setSource(String) and play(String); setSource(Uri) leaves it unchanged, so
     * getUriString returns the last string given to one of those two.
     */
    private String uriString;

    private Surface surface;

    private SimpleExoPlayer exoPlayer;

    private Handler mainHandler;

    /**
     * Mirrors only this class's own play, pause, stop and destory calls, not ExoPlayer's buffering
     * or ready state; the progress check reports nothing while it is false.
     */
    private boolean isPlaying = false;

    private TrackSelector trackSelector;

    public Context mContext;


    public MMPlayer(Context context) {
        mContext = context;
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has one; every posted progress check runs there.
        mainHandler = new Handler();

        trackSelector = new DefaultTrackSelector();

        exoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);

        // Polls every 20 ms until destory is true. Each poll is posted to mainHandler, so the
        // player is only driven, and listener callbacks only run, on the thread that made it.
        threadPlaying = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "threadPlaying  ");
                while (!destory) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (destory) {
                                return;
                            }
                            // Position is read once for the end test; onPlayTime reads it again,
                            // so the two values may differ slightly.
                            long localPosition = exoPlayer.getCurrentPosition();
                            if (mmPlayerPlayListener != null && isPlaying()) {
                                mmPlayerPlayListener.onPlayTime(MMPlayer.this, exoPlayer.getCurrentPosition());
                                // Completion fires when under a second remains: with duration
                                // 60000 and position 59200, 60000 - 59200 = 800 < 1000, so
                                // playback pauses and onComplete gets 59200. pause() clears
                                // isPlaying, so later polls do not fire it again. An unknown
                                // duration (C.TIME_UNSET) is negative and fails the > 0 test.
                                if (exoPlayer.getDuration() > 0 && exoPlayer.getDuration() - localPosition < 1000) {
                                    LogUtils.e("MMplayer", exoPlayer.getDuration() + "----" + localPosition);
                                    pause();
                                    mmPlayerPlayListener.onComplete(MMPlayer.this, localPosition);
                                }
                            }
                        }
                    });
                    // An interrupt is only logged; the loop keeps going until destory is set.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        threadPlaying.start();

        exoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                LogUtils.d(TAG, "onTimelineChanged  " + timeline.getPeriodCount());
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                LogUtils.d(TAG, "onTracksChanged  ");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                LogUtils.d(TAG, "onLoadingChanged  isLoading = " + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LogUtils.d(TAG, "onPlayerStateChanged  playbackState = " + playbackState);
                // ExoPlayer's states: idle (after stop()) reaches onStop, and ready while not set
                // to play reaches onPause. Errors reach onError through onPlayerError below.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        LogUtils.d(TAG, "播放状态: 停止的 STATE_IDLE");
                        if (mmPlayerPlayListener != null) {
                            mmPlayerPlayListener.onStop(MMPlayer.this);
                        }
                        break;
                    case Player.STATE_BUFFERING:
                        LogUtils.d(TAG, "播放状态: 缓冲 STATE_BUFFERING");
                        break;
                    case Player.STATE_READY:
                        LogUtils.d(TAG, "播放状态: 准备 playing");
                        if (!playWhenReady && mmPlayerPlayListener != null) {
                            mmPlayerPlayListener.onPause(MMPlayer.this);
                        }
                        break;
                    // Only logged; completion is reported by the progress check before playback
                    // reaches this state.
                    case Player.STATE_ENDED:
                        LogUtils.d(TAG, "播放状态: 结束 STATE_ENDED");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                LogUtils.d(TAG, "onRepeatModeChanged:" + repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                LogUtils.d(TAG, "onShuffleModeEnabledChanged:" + shuffleModeEnabled);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LogUtils.d(TAG, "onPlayerError ");
                if (mmPlayerPlayListener != null) {
                    mmPlayerPlayListener.onError(MMPlayer.this);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                LogUtils.d(TAG, "onPositionDiscontinuity ");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                LogUtils.d(TAG, "onPlaybackParametersChanged ");
            }

            @Override
            public void onSeekProcessed() {
                LogUtils.d(TAG, "onSeekProcessed ");

            }
        });
    }

    public void setSource(final String uriString) {
        this.uriString = uriString;
        setSource(Uri.parse(uriString));
    }

    public void setSource(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext,
                Util.getUserAgent(mContext, mContext.getPackageName()), bandwidthMeter);

        // This is the MediaSource representing the media to be played.
        DefaultExtractorsFactory extractorsFactory =
                new DefaultExtractorsFactory();

        // The two nulls give no event handler or listener, so load events of this source are not
        // reported to this class.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(uri,
                dataSourceFactory, extractorsFactory, null, null);

        // Replaces any previously prepared source; playback starts only once play() has set
        // playWhenReady.
        exoPlayer.prepare(videoSource);
    }

    public void setVideoTextureView(TextureView textureView) {
        exoPlayer.setVideoTextureView(textureView);
    }

    /**
     * Setting destory ends the polling loop, as destory() below does too.
     */
    public void release() {
        destory = true;
        exoPlayer.release();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void play() {
        // The flag is set so that the next poll starts reporting progress.
        isPlaying = true;
        exoPlayer.setPlayWhenReady(true);
    }

    public void play(String uri) {
        this.uriString = uri;
        // Reloads only when the current media sits in its last second, as after onComplete:
        // duration 60000 and position 59300 leave 700 < 1000, so the source is prepared again from
        // uri and rewound to 0. Otherwise the uri is only recorded and the prepared media resumes.
        if (exoPlayer.getDuration() > 0 && exoPlayer.getDuration() - exoPlayer.getCurrentPosition() < 1000) {
            setSource(uri);
            exoPlayer.seekTo(0);
        }
        play();
    }

    public void pause() {
        isPlaying = false;
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * @param positionMs 毫秒
     */
    public void seekTo(long positionMs) {
        // Targets past the end are clamped. With duration 30000, seekTo(45000) seeks to 30000.
        // While the duration is unknown (C.TIME_UNSET) the target is taken as it is.
        if (exoPlayer.getDuration() == C.TIME_UNSET || positionMs < exoPlayer.getDuration()) {
            exoPlayer.seekTo(positionMs);
        } else {
            exoPlayer.seekTo(exoPlayer.getDuration());
        }
    }

    public void stop() {
        isPlaying = false;
        // ExoPlayer drops to STATE_IDLE, which reaches onStop through the listener; playing again
        // needs setSource to prepare media once more.
        exoPlayer.stop();
    }

    /**
     * Does what release() does and also clears isPlaying.
     */
    public void destory() {
        destory = true;
        isPlaying = false;
        exoPlayer.release();
    }

    public String getUriString() {
        return uriString;
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    /**
     * onStop, onPause and onError come from the ExoPlayer event listener; onPlayTime and
     * onComplete come from the progress check posted to mainHandler.
     */
    public interface MMPlayerPlayListener {
        /***
         * 暂停播放;
         * @param player
         */
        void onPause(MMPlayer player);

        /***
         * 停止了;
         * @param player
         */
        void onStop(MMPlayer player);

        /***
         * 播放时间;
         * @param mMplayer
         * @param currentPosition
         */
        void onPlayTime(MMPlayer mMplayer, long currentPosition);

        /***
         * 完成;
         * @param mPlayer
         * @param localPosition
         */
        void onComplete(MMPlayer mPlayer, long localPosition);

        /***
         * 播放错误;
         * @param mPlayer
         */
        void onError(MMPlayer mPlayer);
    }
}
