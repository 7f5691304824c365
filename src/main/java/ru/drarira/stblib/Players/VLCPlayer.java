/*
 * Wraps LibVLC behind the IPlayer interface so the app can play media on a given SurfaceView.
 * setDisplay supplies the SurfaceHolder, and setDataSource then tears down any earlier LibVLC
 * instance and player and builds new ones with fixed options, the surface attached and an event
 * listener registered. prepareAsync and start call play. VLC events are passed on to the
 * registered completion, seek, error and prepared listeners. An error on a stream that is not
 * playing and not paused starts a repeating timer that reloads the source through the WebView.
 * Video layout callbacks resize the surface to fit the screen at the video's aspect ratio.
 */
package ru.drarira.stblib.Players;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import ru.drarira.stblib.Controller.Controller;
import ru.drarira.stblib.Controller.Logs;
import ru.drarira.stblib.MainActivity;
import ru.drarira.stblib.R;

public class VLCPlayer implements IPlayer, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    private MediaPlayer _mp = null;
    private OnCompletionListener _onComplete = null;
    private OnErrorListener _onError = null;
    private OnPreparedListener _onPrepared = null;
    private OnSeekCompleteListener _onSeeked = null;
    private SurfaceHolder holder;
    private final SurfaceView mSurface;
    private final Activity act;
    private LibVLC libvlc = null;
    private int mVideoWidth, mVideoHeight;
    /**
     * Volume saved by setMute(true) and restored on unmute; it starts at 100, so unmuting before
     * any mute sets 100.
     */
    private int current_volume = 100;
    private WebView wv;
    /**
     * Repeating reload timer started on VLC errors; a new error replaces it, and only release
     * cancels it.
     */
    private Timer reconnect = null;
    /**
     * Latest URI from setDataSource, read later by the reconnect timer and the freeze check.
     */
    private Uri dataSourceUri = null;
    /**
     * A value of 1 turns on hardware decoding for each new Media in createPlayer; any other value
     * turns it off.
     */
    private final int renderMode;

    public VLCPlayer(SurfaceView surfaceView, Activity activity, int mode) {
        act = activity;
        mSurface = surfaceView;
        renderMode = mode;
    }

    @Override
    public void setSpeed(float speed) {
        // Rates outside 0 to 2 inclusive are dropped without notice, e.g. 1.5 is applied and 3
        // does nothing.
        if (speed >= 0 && speed <= 2) {
            _mp.setRate(speed);
        }
    }

    @Override
    public void setWebView(WebView _wv) {
        wv = _wv;
    }

    @Override
    public void setVolume(float vol) {
        if (_mp != null) {
            // The cast truncates, so 55.9 becomes 55.
            _mp.setVolume((int) vol);
        }
    }

    @Override
    public void setMute(boolean flag) {
        if (_mp != null) {
            if (flag) {
                // The level is saved only while it is non-zero, so muting twice does not overwrite
                // the saved level with 0.
                if (_mp.getVolume() != 0) {
                    current_volume = _mp.getVolume();
                    _mp.setVolume(0);
                }
            } else {
                _mp.setVolume(current_volume);
            }
        }
    }

    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // The dimensions are stored first; a product of 0 or 1 means no usable size yet, so the
        // surface is left alone.
        if (mVideoWidth * mVideoHeight <= 1) return;

        if (holder == null || mSurface == null) return;

        int w = act.getWindow().getDecorView().getWidth();
        int h = act.getWindow().getDecorView().getHeight();
        boolean isPortrait = act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the decor view sizes when they disagree with the current orientation, so that in
        // landscape w ends up the longer side.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // Fits the video inside the screen at its aspect ratio. For example, a 1280x720 screen
        // (1.78) with 1440x1080 video (1.33) keeps h = 720 and sets w = 960. A 1280x1024 screen
        // (1.25) with 1920x1080 video (1.78) keeps w = 1280 and sets h = 720.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // The buffer keeps the video's own size, while the layout params set how big it is drawn
        // on screen.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    //Вызывается при смене разрешения видео
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero width or height gives no layout to apply and is skipped.
        if (width * height == 0)
            return;

        mVideoWidth = width;
        mVideoHeight = height;

        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: LOG_VLC", "width: " + width + "height: " + height);
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    /**
     * Each part is nulled after release, so repeated calls from stop, reset, release and
     * createPlayer do nothing more. Zeroing the dimensions makes setSize skip until a new layout
     * arrives.
     */
    private void releasePlayer() {
        if (libvlc != null) {
            libvlc.release();
            libvlc = null;
        }
        if (_mp != null) {
            final IVLCVout vlcVout = _mp.getVLCVout();
            // The callback is removed before detaching, so layout events from the old player no
            // longer reach this object.
            vlcVout.removeCallback(this);
            vlcVout.detachViews();
            _mp.stop();
            _mp.release();
            _mp = null;
        }
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    @Override
    public void pause() {
        _mp.pause();
        Logs.consoleLog(MainActivity.logPlayer,"VLCPlayer: VLC", "pause()");
    }

    @Override
    public void start() {
        _mp.play();
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: VLC", "start()");
    }

    @Override
    public void stop() {
        releasePlayer();
    }

    @Override
    public int getDuration() {
        // Duration of the current Media in milliseconds, narrowed to int.
        return (int) _mp.getMedia().getDuration();
    }

    @Override
    public void seekTo(int msec) {
        // The position is given in milliseconds.
        _mp.setTime(msec);
    }

    @Override
    public int getCurrentPosition() {
        return (int) _mp.getTime();
    }

    @Override
    public void reset() {
        releasePlayer();
    }

    /**
     * Unlike stop and reset, this also cancels the reconnect timer, which otherwise keeps
     * reloading every 5 seconds.
     */
    @Override
    public void release() {
        releasePlayer();
        if (reconnect != null) {
            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: release()", "release reconnect timer");
            reconnect.cancel();
            reconnect = null;
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        _onComplete = l;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        _onPrepared = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        _onError = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        _onSeeked = l;
    }

    @Override
    public void setDisplay(SurfaceHolder displ) {
        holder = displ;
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: LOG_VLC", "setDataSource:|" + uri.toString() + "|");
        // The URI is stored before the player is built, so later reloads use the newest source.
        dataSourceUri = uri;
        createPlayer(context, uri);
    }

    @Override
    public void prepareAsync() {
        // Playback begins at once; readiness is reported later, when the Vout event reaches the
        // prepared listener.
        _mp.play();
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: LOG_VLC", "prepareAsync");
    }

    @Override
    public PlayerType getType() {
        return PlayerType.VLC;
    }

    private void createPlayer(final Context context, final Uri dataSourceUri) {

        // Each call starts from a fresh LibVLC instance and player; any earlier ones are freed
        // here.
        releasePlayer();
        try {
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            options.add("--http-reconnect");
            options.add("--rtsp-tcp");
            options.add("--rtsp-http");
            options.add("--rtsp-mcast");
            options.add("--network-caching=150");
            options.add("--clock-jitter=0");
            options.add("--clock-synchro=0");
            options.add("--verbose=2");
            options.add("--drop-late-frames");
            options.add("--skip-frames");
            options.add("--repeat");
            options.add("--file-caching=2000");
            // Any mime containing "stream" adds input repeats, unlike the freeze check below,
            // which needs an exact "stream".
            if (MainActivity._mime.contains("stream")) {
                Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: LOG_VLC", "LOOP");
                options.add("--input-repeat=2");
            }
            libvlc = new LibVLC(context, options);
            // Needs the holder from setDisplay. Without it, this line throws, the catch only logs,
            // and the fields stay null after releasePlayer.
            holder.setKeepScreenOn(true);
            _mp = new MediaPlayer(libvlc);
            final IVLCVout vlcVout = _mp.getVLCVout();
            // Views are detached first, then the size, surface, view and callback are set before
            // attachViews.
            vlcVout.detachViews();
            // The output window size is taken from the activity's decor view.
            vlcVout.setWindowSize(act.getWindow().getDecorView().getWidth(), act.getWindow().getDecorView().getHeight());
            vlcVout.setVideoSurface(holder.getSurface(), holder);
            vlcVout.setVideoView(mSurface);
            vlcVout.addCallback(this);
            vlcVout.attachViews();
            Media m = new Media(libvlc, dataSourceUri);
            if (renderMode == 1) {
                m.setHWDecoderEnabled(true, false);
            } else {
                m.setHWDecoderEnabled(false, true);
            }
            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: LOG_VLC", "setRenderMode: mode = " + renderMode);
            _mp.setMedia(m);
            m.release();
            _mp.setAspectRatio("16:9");
            //События плеера VLC
            MediaPlayer.EventListener vlc_listener =
                    event -> {
                        // Once an elementary stream is added and a WebView is set, an audio track
                        // is picked to match the device locale.
                        if (event.type == MediaPlayer.Event.ESAdded) {
                            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: VLC", "onEvent: ESAdded");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                if (wv != null) {
                                    setAudioTracksLocale();
                                }
                            }
                        }
                        if (event.type == MediaPlayer.Event.EndReached) {
                            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: VLC", "onEvent: EndReached");
                            if (_onComplete != null) _onComplete.onCompleted(this);
                        }
                        // SeekableChanged is used as the seek-complete signal.
                        if (event.type == MediaPlayer.Event.SeekableChanged) {
                            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: VLC", "onEvent: SeekableChanged");
                            if (_onSeeked != null) _onSeeked.onSeekCompleted(this);
                        }
                        // VLC ERROR Callback
                        if (event.type == MediaPlayer.Event.EncounteredError) {
                            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: VLC", "onEvent: EncounteredError");
                            // Reconnects only while the player is stopped and neither of
                            // MainActivity's pause flags is set.
                            if (!_mp.isPlaying() && !MainActivity.on_pause && !MainActivity._paused) {
                                if (reconnect != null) {
                                    reconnect.cancel();
                                    reconnect = null;
                                }
                                // Any earlier timer is cancelled first, so one reload loop runs at
                                // a time. The first reload runs at once and then repeats every
                                // 5000 ms.
                                reconnect = new Timer();
                                Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: main", "onEvent: EncounteredError - reconnect start timer");
                                reconnect.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Timer tasks run on the timer's own thread, so the reload
                                        // is posted to the main looper, where the WebView must be
                                        // used. It reads the field dataSourceUri, which
                                        // setDataSource sets.
                                        new Handler(Looper.getMainLooper()).post(() -> Controller.reloadUrl(wv, VLCPlayer.this.dataSourceUri));
                                    }
                                }, 0, 5000);
                            }
                            // The error listener is told of every error, with 0 for both codes,
                            // whether or not a reconnect was started.
                            if (_onError != null) _onError.onError(this, 0, 0);
                        }
                        // LibVLC CheckFreez
                        if (event.type == MediaPlayer.Event.TimeChanged) {
                            if (MainActivity._mime.equals("stream") && _mp != null) {
                                // The setting is read on every TimeChanged event. When it has
                                // never been stored, the default is true only if the resource
                                // string equals "yes".
                                SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                                boolean check_freez =
                                        settings.getBoolean("CHECK_FREEZ", context.getString(R.string.enable_check_freez).equals("yes"));
                                if (check_freez) {
                                    Controller.checkFreez(_mp.getTime(), wv, VLCPlayer.this.dataSourceUri);
                                }
                            }
                        }
                        // The first video output stands in for the prepared event.
                        if (event.type == MediaPlayer.Event.Vout) {
                            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: VLC", "onEvent: Vout (onPrepared)");
                            if (_onPrepared != null) _onPrepared.onPrepared(this);
                        }
                    };
            //attach event
            _mp.setEventListener(vlc_listener);
            Logs.consoleLog(MainActivity.logPlayer,"VLCPlayer: LOG_VLC", "Player is created!");
        } catch (Exception e) {
            Logs.consoleLog(MainActivity.logPlayer,"VLCPlayer: LOG_VLC", "Error: " + e.getMessage());
        }
    }

    private void setAudioTracksLocale() {
        try {
            if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: setAudioTracksLocale()", "start find locale language for audiotrack: locale - " + Locale.getDefault().getLanguage());
                // findAudioTracksLocale gets the list without the "Disable" entry, and one is
                // added to its result before it is used as the track, e.g. 0 becomes 1.
                int index = findAudioTracksLocale(getAudioTracksLanguages()) + 1;
                _mp.setAudioTrack(index);
            }
        } catch (Exception e) {
            // Failures are only logged, and the current track is left unchanged.
            Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: setAudioTracksLocale()", "Error: " + e.getMessage());
        }
    }

    @Override
    public ArrayList<String> getAudioTracksLanguages() {
        // "Disable" entries are skipped, so positions here can differ from VLC's own track list.
        ArrayList<String> languages = new ArrayList<>();
        MediaPlayer.TrackDescription[] tdArray = _mp.getAudioTracks();
        for (MediaPlayer.TrackDescription td : tdArray) {
            // Example: "Track 1 - [English]" gives "English"; a name with no "[...]" is kept whole.
            if (!td.name.equals("Disable"))
                languages.add(td.name.indexOf('[') >= 0 && td.name.indexOf(']') > td.name.indexOf('[')
                        ? td.name.substring(td.name.indexOf('[') + 1, td.name.indexOf(']')) : td.name);
        }
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: getAudioLanguages()", "languages: " + languages);
        return languages;
    }

    @Override
    public int getCurrentAudioTrack() {
        int index = _mp.getAudioTrack();
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: getCurrentAudioTrack()", "current track index: " + index);
        return index;
    }

    @Override
    public void selectAudioTrack(int trackIndex) {
        // An index past the last track falls back to 1. For example, with 3 tracks, a request for
        // 5 selects 1.
        if (trackIndex > _mp.getAudioTracksCount() - 1) {
            trackIndex = 1;
        }
        _mp.setAudioTrack(trackIndex);
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: selectAudioTrack()", "select track: " + trackIndex + ", lang: " + _mp.getAudioTracks()[trackIndex].name);
    }

    @Override
    public void setSubtitles(Context ctx, int sub_type) {
        // Only logs the current subtitle track, delay and count; no subtitle setting is changed.
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: setSubtitles()", "getSpuTrack: " + _mp.getSpuTrack());
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: setSubtitles()", "getSpuDelay: " + _mp.getSpuDelay());
        Logs.consoleLog(MainActivity.logPlayer, "VLCPlayer: setSubtitles()", "getSpuTracksCount: " + _mp.getSpuTracksCount());
    }
}
