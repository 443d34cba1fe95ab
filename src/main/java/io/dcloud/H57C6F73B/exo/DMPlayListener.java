/*
 * No-op adapter over ExoPlayer's Player.EventListener for timeline, state, playing and error
 * events. DMPlayer.addListener registers it directly with the player underneath, and every other
 * EventListener method keeps the interface's default.
 */
package io.dcloud.H57C6F73B.exo;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

/**
 * Listener of a DMPlayer: the ExoPlayer events the app reacts to, each doing nothing here, so users
 * override only what they need (and may call super). Called on the main thread.
 */
public class DMPlayListener implements Player.EventListener {

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }
}
