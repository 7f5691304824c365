package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.PlainMedia;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Stand-in for IJK's IjkMediaPlayer (IJK is not served): it decodes nothing. prepareAsync opens
 * the source through standin.PlainMedia, the position runs on the host's clock, and the listeners
 * hear of it on the main looper. Only what this project calls.
 */
public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(IjkMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(IjkMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(IjkMediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(IjkMediaPlayer mp);
    }

    private final Map<String, Object> options = new HashMap<>();
    private final PlainMedia media = new PlainMedia(this::completed, null);
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnSeekCompleteListener onSeekComplete;
    private Context context;
    private Uri uri;
    private IjkTrackInfo[] tracks = new IjkTrackInfo[0];
    private int selectedAudio = -1;
    private boolean rendering;
    private float speed = 1f, leftVolume = 1f, rightVolume = 1f;
    private SurfaceHolder display;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setLooping(boolean looping) {
        media.looping = looping;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        this.context = context;
        this.uri = uri;
    }

    public void prepareAsync() throws IllegalStateException {
        if (uri == null) throw new IllegalStateException("no data source");
        try {
            media.open(context, uri, null);
        } catch (IOException e) {
            media.post(() -> {
                if (onError != null) onError.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            });
            return;
        }
        tracks = new IjkTrackInfo[media.audioLanguages.size()];
        for (int i = 0; i < tracks.length; i++)
            tracks[i] = new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO,
                    media.audioLanguages.get(i) == null ? "und" : media.audioLanguages.get(i));
        selectedAudio = tracks.length > 0 ? 0 : -1;
        media.post(() -> {
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (!Long.valueOf(0).equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) start();
        });
    }

    public void start() throws IllegalStateException {
        media.play();
        if (!rendering) {
            rendering = true;
            media.post(() -> {
                if (onInfo != null) onInfo.onInfo(this, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    public void pause() {
        media.pause();
    }

    public void stop() {
        media.stop();
        rendering = false;
    }

    public void reset() {
        stop();
        uri = null;
        tracks = new IjkTrackInfo[0];
        selectedAudio = -1;
    }

    public void release() {
        reset();
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onInfo = null;
        onSeekComplete = null;
    }

    public boolean isPlaying() {
        return media.isPlaying();
    }

    private void completed() {
        if (onCompletion != null) onCompletion.onCompletion(this);
    }

    public long getDuration() {
        return Math.max(media.durationMs, 0);
    }

    public long getCurrentPosition() {
        return media.position();
    }

    public void seekTo(long msec) {
        media.seekTo(msec);
        media.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
        });
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public String getMediaInfo() {
        return uri + ", duration " + media.durationMs + " ms, audio " + media.audioLanguages + ", speed " + speed
                + ", volume " + leftVolume + "/" + rightVolume + ", display " + (display != null);
    }

    public IjkTrackInfo[] getTrackInfo() {
        return tracks;
    }

    public int getSelectedTrack(int trackType) {
        return trackType == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO ? selectedAudio : -1;
    }

    public void selectTrack(int index) {
        if (index >= 0 && index < tracks.length) selectedAudio = index;
    }

    public void deselectTrack(int index) {
        if (index == selectedAudio) selectedAudio = -1;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }
}
