/*
 * The state goes from IDLE to READY in prepare, from READY to ENDED when the media finishes, and
 * from ENDED back to READY on a seek. ExoPlayer 2 passes through STATE_BUFFERING on those moves;
 * this stub never does. Every listener callback goes through media.post.
 */
package com.google.android.exoplayer2;

import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.PlainMedia;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (the served 2.14+ lack this API): it decodes
 * nothing. prepare opens the source through standin.PlainMedia, the position runs on the host's
 * clock, and the listeners hear of it on the main looper.
 */
public class SimpleExoPlayer {
    private final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private PlainMedia media = new PlainMedia(() -> { }, null);
    private TrackGroupArray trackGroups = new TrackGroupArray();
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = Player.REPEAT_MODE_OFF;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private SurfaceHolder surfaceHolder;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** No renderers run here, so the debug listeners hear nothing. */
    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void removeAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void removeVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void prepare(MediaSource source) {
        media.stop();
        media = new PlainMedia(this::ended, null);
        media.looping = repeatMode == Player.REPEAT_MODE_ONE;
        try {
            media.open(source.dataSourceFactory.context, source.uri, source.dataSourceFactory.userAgent);
        } catch (IOException e) {
            state = Player.STATE_IDLE;
            if (source.eventHandler != null && source.eventListener != null)
                source.eventHandler.post(() -> source.eventListener.onLoadError(null, 0, 0, null, 0, null,
                        0, 0, 0, 0, 0, e, false));
            ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e, -1);
            media.post(() -> {
                for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerError(error);
            });
            return;
        }
        TrackGroup[] groups = new TrackGroup[media.audioLanguages.size()];
        for (int i = 0; i < groups.length; i++)
            groups[i] = new TrackGroup(new Format("audio:" + (i + 1), "audio/hls", media.audioLanguages.get(i)));
        trackGroups = new TrackGroupArray(groups);
        trackSelector.onTracks(trackGroups);
        if (playWhenReady) media.play();
        setState(Player.STATE_READY);
    }

    private void ended() {
        setState(Player.STATE_ENDED);
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        boolean ready = playWhenReady;
        int current = state;
        media.post(() -> {
            for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(ready, current);
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (state == Player.STATE_READY) {
            if (playWhenReady) media.play();
            else media.pause();
        }
        notifyState();
    }

    /**
     * Unlike ExoPlayer 2, a seek from ENDED goes straight to READY, with no buffering state in
     * between.
     */
    public void seekTo(long positionMs) {
        media.seekTo(positionMs);
        if (state == Player.STATE_ENDED) {
            state = Player.STATE_READY;
            if (playWhenReady) media.play();
            notifyState();
        }
        media.post(() -> {
            for (Player.EventListener l : new ArrayList<>(listeners)) {
                l.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
                l.onSeekProcessed();
            }
        });
    }

    /**
     * ExoPlayer 2 tells its listeners about the move to STATE_IDLE; this stop sets the state
     * without any onPlayerStateChanged call.
     */
    public void stop() {
        media.stop();
        state = Player.STATE_IDLE;
    }

    public void stop(boolean reset) {
        stop();
        if (reset) {
            trackGroups = new TrackGroupArray();
            trackSelector.onTracks(null);
        }
    }

    public void release() {
        stop(true);
        listeners.clear();
    }

    public long getDuration() {
        return media.durationMs < 0 ? C.TIME_UNSET : media.durationMs;
    }

    public long getCurrentPosition() {
        return media.position();
    }

    /**
     * ExoPlayer 2 derives this from the buffered position; this stub gives only 100 or 0,
     * depending on the state.
     */
    public int getBufferedPercentage() {
        return state == Player.STATE_READY || state == Player.STATE_ENDED ? 100 : 0;
    }

    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    /** The audio track the selector's preferred language picks, else the first; null if none. */
    public Format getAudioFormat() {
        if (trackGroups.length == 0) return null;
        String preferred = trackSelector.getParameters().preferredAudioLanguage;
        for (int i = 0; i < trackGroups.length; i++) {
            Format format = trackGroups.get(i).getFormat(0);
            if (format.language != null && format.language.equals(preferred)) return format;
        }
        return trackGroups.get(0).getFormat(0);
    }

    /** Video tracks are not read from the source here. */
    public Format getVideoFormat() {
        return null;
    }

    public Object getAudioAttributes() {
        return null;
    }

    public DecoderCounters getAudioDecoderCounters() {
        return null;
    }

    public SimpleExoPlayer getVideoComponent() {
        return this;
    }

    public DecoderCounters getVideoDecoderCounters() {
        return null;
    }

    /** No ads are ever inserted. */
    public boolean isPlayingAd() {
        return false;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        playbackParameters = parameters;
        media.post(() -> {
            for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlaybackParametersChanged(parameters);
        });
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        media.looping = repeatMode == Player.REPEAT_MODE_ONE;
        media.post(() -> {
            for (Player.EventListener l : new ArrayList<>(listeners)) l.onRepeatModeChanged(repeatMode);
        });
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public String toString() {
        return "SimpleExoPlayer(state=" + state + ", " + playbackParameters + ", surface=" + (surfaceHolder != null) + ")";
    }
}
