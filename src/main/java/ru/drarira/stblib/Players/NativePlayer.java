/*
 * Wraps an Android MediaPlayer behind the IPlayer interface, forwarding playback calls and
 * relaying MediaPlayer callbacks to the listeners callers register. For stream content it adds
 * recovery: completion or errors make Controller.reloadUrl reload the WebView with the stored data
 * source, and a once-per-second freeze check can start after preparation. setDataSource must come
 * before prepareAsync because it stores the context and URI that the prepared, error and subtitle
 * paths use. setWebView should be called before preparation for locale track selection and the
 * freeze check to run. release nulls the MediaPlayer and cancels both timers, after which the
 * forwarding methods do nothing or return 0.
 */
package ru.drarira.stblib.Players;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.drarira.stblib.Controller.Controller;
import ru.drarira.stblib.MainActivity;
import ru.drarira.stblib.R;

import static ru.drarira.stblib.Controller.Logs.consoleLog;
import static ru.drarira.stblib.MainActivity._paused;
import static ru.drarira.stblib.MainActivity.logPlayer;
import static ru.drarira.stblib.MainActivity.on_pause;

public class NativePlayer implements IPlayer {
    private MediaPlayer _mp = new MediaPlayer();
    private OnCompletionListener _onComplete = null;
    private OnErrorListener _onError = null;
    private OnPreparedListener _onPrepared = null;
    private OnSeekCompleteListener _onSeeked = null;
    private Timer reconnect = null;
    private Timer freez = null;
    private Context context;
    private WebView wv;
    private Uri dataSourceUri = null;

    public NativePlayer() {
        // Looping is enabled for any mime containing "stream", while the completion handler below
        // reloads only when the mime equals "stream" exactly.
        if (MainActivity._mime.contains("stream")) _mp.setLooping(true);

        // For a plain "stream" mime, completion reloads the page URL through Controller and the
        // registered completion listener is not notified.
        _mp.setOnCompletionListener(mp -> {
            if (MainActivity._mime.equals("stream"))
                Controller.reloadUrl(wv, dataSourceUri);
            else if (_onComplete != null)
                _onComplete.onCompleted(this);
        });

        _mp.setOnInfoListener((mp, what, extra) -> {
            consoleLog(logPlayer, "NativePlayer: NativePlayer", "onInfo: (" + what + ", " + extra + ")");

            // Returning false reports the info event as unhandled; it is only logged.
            return false;
        });

        // Отлов ошибок для MediaPlayer
        _mp.setOnErrorListener((mp, what, extra) -> {

            consoleLog(logPlayer, "NativePlayer: NativePlayer", "onError: (" + what + ", " + extra + ")");

            // A reconnect starts when the player is stopped and neither MainActivity pause flag is
            // set, or whenever what equals 801, even while playing or paused.
            if (_mp != null && ((!_mp.isPlaying() && !on_pause && !_paused) || what == 801)) {

                // Any earlier reconnect timer is cancelled first so only one schedule keeps
                // firing.
                if (reconnect != null) {
                    reconnect.cancel();
                    reconnect = null;
                }

                reconnect = new Timer();

                consoleLog(logPlayer, "NativePlayer: NativePlayer", "reconnect timer start");

                // Delay 0 and period 5000 ms give an immediate reload, then one every 5 s until
                // release cancels the timer or a later error replaces it. Timer callbacks run on a
                // background thread, so the reload is posted to the main looper, where WebView
                // calls must be made.
                reconnect.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(() -> Controller.reloadUrl(wv, dataSourceUri));
                    }
                }, 0, 5000L);
            }

            // The caller's listener decides the return value; returning false lets MediaPlayer go
            // on to call the completion listener.
            if (_onError != null)
                return _onError.onError(this, what, extra);

            return false;
        });

        _mp.setOnPreparedListener(mp -> {
            // All prepared-time work, including track selection and the freeze timer, runs only
            // when a prepared listener is registered.
            if (_onPrepared != null) {
                _onPrepared.onPrepared(this);
                if (wv != null)
                    setAudioTracksLocale();

                if (MainActivity._mime.equals("stream")) {

                    // Uses the context saved by setDataSource, which must have been called before
                    // preparation.
                    SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                    // A stored CHECK_FREEZ preference wins; otherwise the default is true only if
                    // the enable_check_freez string resource equals "yes".
                    boolean check_freez = settings.getBoolean("CHECK_FREEZ", context.getString(R.string.enable_check_freez).equals("yes"));

                    if (check_freez) {

                        consoleLog(logPlayer, "NativePlayer: setOnPreparedListener()", "create freez timer");

                        if (freez != null) {
                            freez.cancel();
                            freez = null;
                        }

                        freez = new Timer();

                        consoleLog(logPlayer, "NativePlayer: setOnPreparedListener()", "start check freez");

                        // First check after 1000 ms, then every 1000 ms, passing the current
                        // position to Controller.checkFreez on the main thread.
                        freez.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(() -> {

                                    // Checked again because release can null the player after this
                                    // runnable has been posted.
                                    if (_mp != null && wv != null)
                                        Controller.checkFreez(_mp.getCurrentPosition(), wv, dataSourceUri);
                                });
                            }
                        }, 1000, 1000);
                    }
                }
            }
        });

        _mp.setOnSeekCompleteListener(mp -> {
            if (_onSeeked != null)
                _onSeeked.onSeekCompleted(this);
        });
    }

    @Override
    public void pause() {
        consoleLog(logPlayer, "NativePlayer: pause()", "start");
        if (_mp != null)
            _mp.pause();
    }

    @Override
    public void start() {
        if (_mp != null)
            _mp.start();
    }

    @Override
    public void stop() {
        if (_mp != null)
            _mp.stop();
    }

    @Override
    public int getDuration() {
        if (_mp != null)
            return _mp.getDuration();

        return 0;
    }

    @Override
    public void seekTo(int position) {
        if (_mp != null)
            _mp.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        if (_mp != null)
            return _mp.getCurrentPosition();

        return 0;
    }

    @Override
    public void reset() {
        if (_mp != null)
            _mp.reset();
    }

    /**
     * The player is reset before release and then nulled so the null checks turn later calls into
     * no-ops; a second release call does nothing.
     */
    @Override
    public void release() {
        if (_mp != null) {
            consoleLog(logPlayer, "NativePlayer: release()", "release media player timer");
            _mp.reset();
            _mp.release();
            _mp = null;
        }

        if (reconnect != null) {
            consoleLog(logPlayer, "NativePlayer: release()", "release reconnect timer");
            reconnect.cancel();
            reconnect = null;
        }

        if (freez != null) {
            consoleLog(logPlayer, "NativePlayer: release()", "release freez timer");
            freez.cancel();
            freez = null;
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        _onComplete = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        _onPrepared = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        _onError = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        _onSeeked = listener;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (_mp != null)
            _mp.setDisplay(holder);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        consoleLog(logPlayer, "NativePlayer: NATPL", "setDataSource:|" + uri.toString() + "|");

        this.context = context;
        this.dataSourceUri = uri;

        if (_mp != null) {
            _mp.setDataSource(context, uri);

            // AudioAttributes exist from Lollipop; older versions set the legacy stream type, so
            // both paths route output to the music stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _mp.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
            } else {
                _mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            _mp.setScreenOnWhilePlaying(true);
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Speeds outside 0 to 2, or devices below Marshmallow, leave the speed unchanged without
        // any error.
        if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed >= 0 && speed <= 2) {
            _mp.setPlaybackParams(_mp.getPlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void setVolume(float volume) {
        // Input is a percentage: 50 gives 0.5 on both channels. Values above 100 are not clamped
        // here.
        float newVolume = volume / 100;

        if (_mp != null) {
            _mp.setVolume(newVolume, newVolume);
            consoleLog(logPlayer, "NativePlayer: Native: setVolume", String.valueOf(newVolume));
        }
    }

    @Override
    public void setMute(boolean mute) {
        // Unmuting sets full volume 1.0 rather than restoring a level set earlier through
        // setVolume.
        if (_mp != null) {
            if (mute)
                _mp.setVolume(0, 0);
            else
                _mp.setVolume(1, 1);
        }
    }

    /**
     * Picks the audio track matching the device language; any exception is caught and only logged
     * so preparation continues.
     */
    private void setAudioTracksLocale() {
        try {
            if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                consoleLog(logPlayer, "NativePlayer: setAudioTracksLocale()", "start find locale language for audiotrack: locale - " + Locale.getDefault().getLanguage());
                int trackIndex = findAudioTracksLocale(getAudioTracksLanguages());

                // The increment converts the position from findAudioTracksLocale into the
                // one-based ordinal that selectAudioTrack expects.
                trackIndex++;

                selectAudioTrack(trackIndex);
            }
        } catch (Exception e) {
            consoleLog(logPlayer, "NativePlayer: setAudioTracksLocale()", "Error: " + e.getMessage());
        }
    }

    @Override
    public void prepareAsync() {
        if (_mp != null)
            _mp.prepareAsync();
    }

    @Override
    public PlayerType getType() {
        return PlayerType.Native;
    }

    @Override
    public void setWebView(WebView webView) {
        wv = webView;
    }

    @Override
    public ArrayList<String> getAudioTracksLanguages() {
        ArrayList<String> languages = new ArrayList<>();

        if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            for (MediaPlayer.TrackInfo trackInfo : _mp.getTrackInfo()) {
                if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    // Keeps only the text before the first space of each audio track's language
                    // string.
                    String[] lang = trackInfo.getLanguage().split(" ");
                    languages.add(lang[0]);

                    consoleLog(logPlayer, "NativePlayer: getAudioLanguages()", "track info: " + trackInfo.getLanguage());
                }
            }
        } else {
            // Without a player or below Jelly Bean the list holds a single empty string rather
            // than being empty.
            languages.add("");
        }

        consoleLog(logPlayer, "NativePlayer: getAudioLanguages()", "languages: " + languages);

        return languages;
    }

    @Override
    public int getCurrentAudioTrack() {
        int trackIndex = 0;
        // getSelectedTrack returns an index into the full track list, not an audio-only ordinal;
        // the result is 0 without a player or below Lollipop.
        if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            trackIndex = _mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }

        consoleLog(logPlayer, "NativePlayer: getCurrentAudioTrack()", "current track index: " + trackIndex);

        return trackIndex;
    }

    @Override
    public void selectAudioTrack(int index) {
        // Converts the one-based audio ordinal into the player's absolute track index before
        // selecting it.
        int trackIndex = findTrackIndexFor(index, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);

        if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            _mp.selectTrack(trackIndex);

            consoleLog(logPlayer, "NativePlayer: selectAudioTrack()",
                    "select track: " + trackIndex +
                            ", lang: " + _mp.getTrackInfo()[trackIndex].getLanguage());
        }
    }

    /**
     * Finds the absolute index of the index-th track of trackType, counting from 1. With tracks
     * [video, audio, audio] and index 2, the count reaches 1 at i=1 and 2 at i=2, so 2 is
     * returned. An index of 0 or past the last match falls back to the currently selected track of
     * that type; below Lollipop the result is 0.
     */
    private int findTrackIndexFor(int index, int trackType) {
        if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaPlayer.TrackInfo[] trackInfo = _mp.getTrackInfo();
            int currentIndex = 0;
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() != trackType) continue;

                currentIndex++;
                if (currentIndex == index) return i;
            }

            consoleLog(logPlayer, "NativePlayer: findTrackIndexFor", "not find index");

            return _mp.getSelectedTrack(trackType);
        }
        return 0;
    }

    @Override
    public void setSubtitles(Context context, int index) {

        if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // Registers the data source itself as a timed-text source with a teletext MIME
                // type; a failure is logged and the method still looks for an existing timed-text
                // track.
                _mp.addTimedTextSource(context, this.dataSourceUri, "application/text-dvb_teletext");
            } catch (Exception e) {
                consoleLog(logPlayer, "NativePlayer: setSubtitles", "error: " + e.getMessage());
            }


            int trackIndex = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            // No timed-text track means no subtitle listener is installed and nothing is selected.
            if (trackIndex == -1) return;

            // The timed-text listener only logs each subtitle's text, or null when the cue is
            // empty.
            _mp.setOnTimedTextListener((mp, text) -> {
                if (text != null) {
                    consoleLog(logPlayer, "NativePlayer: onTimedText", "subtitle: " + text.getText());
                } else {
                    consoleLog(logPlayer, "NativePlayer: onTimedText", "subtitle: null");
                }
            });

            _mp.selectTrack(trackIndex);

            consoleLog(logPlayer, "NativePlayer: setSubtitles()",
                    "select track: " + _mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) +
                            ", lang: " + _mp.getTrackInfo()[trackIndex].getLanguage());

            consoleLog(logPlayer, "NativePlayer: setSubtitles()", "TRACKINFO" + Arrays.toString(_mp.getTrackInfo()));
        }
    }

    /**
     * Returns the first track of the given type, or -1 when none exists, there is no player or the
     * device is below Lollipop.
     */
    private int findTrackIndexFor(int trackType) {

        if (_mp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            MediaPlayer.TrackInfo[] trackInfo = _mp.getTrackInfo();

            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == trackType) return i;
            }
        }

        return -1;
    }
}
