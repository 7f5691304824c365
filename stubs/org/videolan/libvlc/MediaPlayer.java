package org.videolan.libvlc;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.PlainMedia;

/**
 * Stand-in for libVLC's MediaPlayer (libVLC's native libraries cannot load here): it decodes
 * nothing. The first play opens the media through standin.PlainMedia, the time runs on the host's
 * clock, and the event listener hears of it on the main looper. Only what this project calls.
 */
public class MediaPlayer {
    public static class Event {
        public static final int ESAdded = 1;
        public static final int Vout = 2;
        public static final int TimeChanged = 3;
        public static final int SeekableChanged = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final String name;

        public TrackDescription(String name) {
            this.name = name;
        }
    }

    private final LibVLC libVLC;
    private final PlainMedia plain = new PlainMedia(() -> send(Event.EndReached), () -> send(Event.TimeChanged));
    private final IVLCVout vout = new Vout();
    private Media media;
    private EventListener listener;
    private boolean opened;
    private int audioTrack = -1;
    private int volume = 100;
    private float rate = 1f;
    private String aspectRatio;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        plain.stop();
        this.media = media;
        opened = false;
    }

    public Media getMedia() {
        return media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    private void send(int type) {
        if (listener != null) listener.onEvent(new Event(type));
    }

    /**
     * Opens the source synchronously on the calling thread, where libVLC opens it asynchronously;
     * a failure still arrives as an EncounteredError event.
     */
    public void play() {
        if (!opened) {
            try {
                plain.open(libVLC.context, media.uri, null);
            } catch (IOException e) {
                plain.post(() -> send(Event.EncounteredError));
                return;
            }
            opened = true;
            media.duration = plain.durationMs;
            audioTrack = plain.audioLanguages.isEmpty() ? -1 : 1;
            plain.play();
            plain.post(() -> send(Event.ESAdded));
            plain.post(() -> send(Event.Vout));
        } else {
            plain.play();
        }
    }

    public void pause() {
        plain.pause();
    }

    public void stop() {
        plain.stop();
        opened = false;
    }

    /** Stops and lets go of the listener; the player is not used again. */
    public void release() {
        stop();
        listener = null;
    }

    public boolean isPlaying() {
        return plain.isPlaying();
    }

    public long getTime() {
        return plain.position();
    }

    public void setTime(long time) {
        plain.seekTo(time);
        plain.post(() -> send(Event.SeekableChanged));
    }

    /**
     * Only stored for getVolume; nothing is output, whereas libVLC changes the audio volume.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Only kept for toString: the position still runs at the host clock's pace, whereas libVLC
     * plays at this rate.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Only kept for toString; libVLC applies it to the picture.
     */
    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    /** "Disable" first, then one entry per audio track; empty when the media has none. */
    public TrackDescription[] getAudioTracks() {
        List<TrackDescription> tracks = new ArrayList<>();
        if (!plain.audioLanguages.isEmpty()) tracks.add(new TrackDescription("Disable"));
        for (int i = 0; i < plain.audioLanguages.size(); i++)
            tracks.add(new TrackDescription("Track " + (i + 1)
                    + (plain.audioLanguages.get(i) == null ? "" : " - [" + plain.audioLanguages.get(i) + "]")));
        return tracks.toArray(new TrackDescription[0]);
    }

    public int getAudioTracksCount() {
        return getAudioTracks().length;
    }

    /** The current entry of getAudioTracks(), -1 when there is none. */
    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        if (index < 0 || index >= getAudioTracksCount()) return false;
        audioTrack = index;
        return true;
    }

    /** No subtitle tracks are read from the source. */
    public int getSpuTrack() {
        return -1;
    }

    public long getSpuDelay() {
        return 0;
    }

    public int getSpuTracksCount() {
        return 0;
    }

    @Override
    public String toString() {
        return "MediaPlayer(rate=" + rate + ", aspect=" + aspectRatio + ")";
    }

    private static final class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private boolean attached;

        /**
         * Ignored, as nothing is drawn; libVLC renders into the given surface.
         */
        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder surfaceHolder) {
        }

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
            attached = true;
            for (Callback c : new ArrayList<>(callbacks)) c.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!attached) return;
            attached = false;
            for (Callback c : new ArrayList<>(callbacks)) c.onSurfacesDestroyed(this);
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
