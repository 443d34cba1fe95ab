/*
 * Wraps one SimpleExoPlayer together with a DefaultTrackSelector and a load control that can be
 * switched off, and keeps the current url and clarity index beside it. setUrl chooses an HLS or
 * progressive source and prepares it. Play, pause, seek and speed pass through to the player, and
 * after release() they do nothing. For clarity, getVariantInfo lists the master playlist's
 * variants sorted by bitrate, updateVideoTrack pins the matching video track with a selection
 * override, and an analytics listener records which variant the renderer actually receives. setUrl
 * clears both indices and the overrides, so a clarity choice never carries over to the next
 * source.
 */
package io.dcloud.H57C6F73B.exo;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's player on ExoPlayer. setUrl takes an HLS address (.m3u8, played as HLS, its variants
 * being the clarity choices), an http(s) file address or a local path (played as a progressive
 * file). It must be made and used on the main thread; listeners are called there.
 */
public class DMPlayer {
    /**
     * The application context when one is available, so the player does not keep an activity
     * alive.
     */
    private final Context context;
    private final DefaultTrackSelector trackSelector;
    private final SimpleExoPlayer player;
    private final DataSource.Factory dataSourceFactory;
    /**
     * Read by shouldContinueLoading on the player's internal thread, which is why it is volatile.
     */
    private volatile boolean bufferingLoadEnable = true;
    private String videoUrl;
    /**
     * Index chosen by updateVideoTrack, or -1 for automatic selection.
     */
    private volatile int videoTrack = -1;
    /**
     * Index of the variant the video renderer last received, or -1 when none matched.
     */
    private volatile int playingTrack = -1;
    /**
     * Once set it stays true, and the methods that change playback check it first.
     */
    private boolean released;

    public DMPlayer(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        trackSelector = new DefaultTrackSelector(this.context);
        // Loading stops while buffering load is disabled (mobile data not yet allowed).
        DefaultLoadControl loadControl = new DefaultLoadControl() {
            @Override
            public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
                // Both conditions must hold. When this is false, loading stops even below the
                // buffer target, and playback continues only from what is already buffered.
                return bufferingLoadEnable && super.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
            }
        };
        player = new SimpleExoPlayer.Builder(this.context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        // Cross-protocol redirects are allowed, so an http address redirected to https, or the
        // other way round, still loads.
        dataSourceFactory = new DefaultDataSourceFactory(this.context,
                new DefaultHttpDataSource.Factory()
                        .setUserAgent(Util.getUserAgent(this.context, "DMPlayer"))
                        .setAllowCrossProtocolRedirects(true));
        // Notes which variant the video renderer gets, for getVideoTrack() from any thread.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
                // Compares the new video format with the sorted variant list. If several variants
                // match, the last one (the highest bitrate) wins, and no match leaves -1.
                Format[] variants = getVariantInfo();
                playingTrack = -1;
                for (int i = 0; variants != null && i < variants.length; i++) {
                    if (sameVariant(variants[i], format)) {
                        playingTrack = i;
                    }
                }
            }
        });
    }

    public void addListener(DMPlayListener listener) {
        player.addListener(listener);
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        player.setVideoSurfaceView(surfaceView);
    }

    /**
     * Sets and prepares a new source; playWhenReady is kept, so play() or pause() decides whether
     * it starts.
     */
    public void setUrl(String url) {
        if (released) {
            return;
        }
        videoUrl = url;
        videoTrack = -1;
        playingTrack = -1;
        // Overrides refer to the old source's track groups, so they are cleared before the new
        // source loads.
        trackSelector.setParameters(trackSelector.buildUponParameters().clearSelectionOverrides());
        // A null or empty url only clears the player. play() then finds no media item and only
        // sets playWhenReady.
        if (url == null || url.isEmpty()) {
            player.clearMediaItems();
            return;
        }
        Uri uri = Uri.parse(url);
        MediaItem item = MediaItem.fromUri(uri);
        MediaSource source;
        // An address containing .m3u8 anywhere, even in its query, is played as HLS. Otherwise
        // ExoPlayer's guess from the uri decides, and everything else, including local paths, is
        // played as a progressive file.
        if (url.contains(".m3u8") || Util.inferContentType(uri) == C.TYPE_HLS) {
            source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        } else {
            source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        }
        player.setMediaSource(source);
        player.prepare();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void play() {
        if (released) {
            return;
        }
        // Asking to play lets loading go on again (see setBufferingLoadEnable). After an error or
        // a stop the player is idle: prepare the source again.
        bufferingLoadEnable = true;
        // The media-item check keeps prepare from running after stopPlayback or an empty url has
        // removed the items.
        if (player.getPlaybackState() == Player.STATE_IDLE && videoUrl != null && player.getMediaItemCount() > 0) {
            player.prepare();
        }
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (!released) {
            player.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        return !released && player.isPlaying();
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public void seekTo(long positionMs) {
        if (!released) {
            // Negative positions are clamped to 0.
            player.seekTo(Math.max(0, positionMs));
        }
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** Duration in ms, 0 while unknown. */
    public long getDuration() {
        long d = player.getDuration();
        // Maps the negative TIME_UNSET constant, returned before the duration is known, to 0, so
        // progress arithmetic never sees it.
        return d == C.TIME_UNSET ? 0 : d;
    }

    public long getContentBufferedPosition() {
        return player.getContentBufferedPosition();
    }

    public void setSpeed(float speed) {
        if (!released) {
            // The one-argument PlaybackParameters leaves the pitch unchanged while changing the
            // speed.
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    /**
     * False stops loading more media (e.g. on mobile data until the user allows it); true, or
     * play(), lets it load again.
     */
    public void setBufferingLoadEnable(boolean enable) {
        bufferingLoadEnable = enable;
    }

    /** Stops, drops the source and forgets the url, so the next setUrl loads again. */
    public void stopPlayback() {
        if (released) {
            return;
        }
        // playWhenReady is turned off so a later setUrl prepares without starting until play() is
        // called.
        player.setPlayWhenReady(false);
        player.stop();
        player.clearMediaItems();
        videoUrl = null;
    }

    /**
     * stop(true) forgets videoUrl just as stopPlayback does. stop(false) keeps it, so play() finds
     * the player idle with its media item still there and prepares it again.
     */
    public void stop(boolean reset) {
        if (released) {
            return;
        }
        player.stop(reset);
        if (reset) {
            videoUrl = null;
        }
    }

    public void release() {
        // Guarded so the underlying player is released only once.
        if (!released) {
            released = true;
            player.release();
        }
    }

    public boolean isReleased() {
        return released;
    }

    /** The ExoPlayer underneath (for its audio session), or null once released. */
    public SimpleExoPlayer getCurrentMediaPlayer() {
        return released ? null : player;
    }

    /** The HLS variants from low to high bitrate; null when the source has none. */
    public Format[] getVariantInfo() {
        Object manifest = player.getCurrentManifest();
        // Only an HLS source gives an HlsManifest. A progressive file, or a source whose manifest
        // has not loaded yet, returns null here.
        if (!(manifest instanceof HlsManifest)) {
            return null;
        }
        HlsMasterPlaylist master = ((HlsManifest) manifest).masterPlaylist;
        if (master == null || master.variants.isEmpty()) {
            return null;
        }
        Format[] formats = new Format[master.variants.size()];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = master.variants.get(i).format;
        }
        // Indices count from the lowest bitrate, which can differ from the master playlist's own
        // order that HLSDownloadTask's resolutionIndex uses.
        Arrays.sort(formats, new Comparator<Format>() {
            @Override
            public int compare(Format a, Format b) {
                return Integer.compare(a.bitrate, b.bitrate);
            }
        });
        return formats;
    }

    /**
     * Index in getVariantInfo() of the variant playing: the chosen one after updateVideoTrack,
     * else the one the player picked; -1 while none is known. Callable from any thread.
     */
    public int getVideoTrack() {
        return videoTrack >= 0 ? videoTrack : playingTrack;
    }

    private static boolean sameVariant(Format variant, Format track) {
        // A variant matches a track by equal id, or otherwise by equal nonzero bitrate. For
        // example, a variant at 800000 matches a track reporting 800000 even when their ids
        // differ.
        return (variant.id != null && variant.id.equals(track.id)) || (track.bitrate > 0 && track.bitrate == variant.bitrate);
    }

    /** Plays only the variant at this index of getVariantInfo(); a bad index goes back to automatic. */
    public void updateVideoTrack(int index) {
        if (released) {
            return;
        }
        Format[] variants = getVariantInfo();
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        // Missing track info or an out-of-range index falls back to automatic selection. For
        // example, index 3 with three variants clears the override and sets videoTrack to -1.
        if (info == null || variants == null || index < 0 || index >= variants.length) {
            videoTrack = -1;
            trackSelector.setParameters(builder.clearSelectionOverrides());
            return;
        }
        Format target = variants[index];
        // Only video renderers are searched. The first track matching the target gets a
        // single-track override within its group, and videoTrack is set only then. If nothing
        // matches, the previous parameters and videoTrack stay as they were.
        for (int r = 0; r < info.getRendererCount(); r++) {
            if (info.getRendererType(r) != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(r);
            for (int g = 0; g < groups.length; g++) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    Format f = groups.get(g).getFormat(t);
                    // The builder holds overrides carried over from earlier calls, so setting one
                    // here replaces any earlier override for this renderer and its track groups.
                    if (sameVariant(target, f)) {
                        builder.setSelectionOverride(r, groups, new DefaultTrackSelector.SelectionOverride(g, t));
                        trackSelector.setParameters(builder);
                        videoTrack = index;
                        return;
                    }
                }
            }
        }
    }
}
