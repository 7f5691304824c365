/*
 * Wraps a MediaPlayerExt behind the IPlayer interface, forwarding playback calls and relaying the
 * player's callbacks to listeners the caller registers. When MainActivity._mime equals "stream",
 * completion calls Controller.reloadUrl with the WebView and source URI, and preparation can start
 * a one-second timer that feeds the position to Controller.checkFreez. Errors raised while nothing
 * is playing or paused start a reconnect timer that repeats Controller.reloadUrl every five
 * seconds until release cancels it. Audio and subtitle selection translate positions among tracks
 * of one type into indexes in the player's whole track list.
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
import ru.drarira.stblib.Controller.Logs;
import ru.drarira.stblib.MainActivity;
import ru.drarira.stblib.Players.MediaPlayerExt.MediaPlayerExt;
import ru.drarira.stblib.R;

public class NativePlayerExt implements IPlayer {
    /**
     * Set to null by release, after which every method below skips the player and the getters
     * return 0.
     */
    private MediaPlayerExt _mp = new MediaPlayerExt();

    private OnCompletionListener _onComplete = null;
    private OnErrorListener _onError = null;
    private OnPreparedListener _onPrepared = null;
    private OnSeekCompleteListener _onSeeked = null;

    private WebView wv;
    private Context context;

    /**
     * Repeating timer that calls Controller.reloadUrl after an error; at most one is kept, since a
     * new one cancels the old.
     */
    private Timer reconnect = null;
    /**
     * Repeating timer for the freeze check, started in the prepared listener and cancelled by
     * release.
     */
    private Timer freez = null;

    private Uri uri;
    /**
     * Holds the same URI as uri; the reload and freeze-check tasks pass this one to Controller.
     */
    private Uri dataSourceUri = null;

    public NativePlayerExt() {
        // Looping is enabled whenever _mime merely contains "stream", while the completion
        // listener below tests for an exact match.
        if(MainActivity._mime.contains("stream")) _mp.setLooping(true);
        _mp.setOnCompletionListener(mp -> {
            if(MainActivity._mime.equals("stream"))
                //логика при окончании stream - переоткрываем
                Controller.reloadUrl(wv, dataSourceUri);
            else{
                if (_onComplete != null)
                    _onComplete.onCompleted(NativePlayerExt.this);
            }
        });
        _mp.setOnInfoListener((mp, what, extra) -> {
            Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: NativePlayer", "onInfo: (" + what + ", " + extra + ")");
            return false;
        });
        _mp.setOnErrorListener((mp, what, extra) -> {
            Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: NativePlayer", "onError: (" + what + ", " + extra + ")");

            // A reconnect is started when the player is stopped and neither pause flag in
            // MainActivity is set, or whenever the error code is 801 regardless of those flags.
            if((!_mp.isPlaying() && !MainActivity.on_pause && !MainActivity._paused)||(what == 801)) {
                // Cancelling the previous timer keeps a repeated error from stacking several
                // reconnect loops.
                if (reconnect != null) {
                    reconnect.cancel();
                    reconnect = null;
                }

                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the reload is posted to the
                        // main looper, where Android requires WebView calls to be made.
                        new Handler(Looper.getMainLooper()).post(() -> Controller.reloadUrl(wv, dataSourceUri));
                    }
                };
                reconnect = new Timer();
                Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: NativePlayer", "reconnect timer start");
                // Delay 0 fires the first reload at once, then every 5000 ms until the timer is
                // cancelled.
                reconnect.schedule(tt, 0, 5 * 1000);
            }

            // Whatever the caller's listener returns is passed back to the media player as the
            // error-handled flag; without a listener false is returned.
            if (_onError != null)
                return _onError.onError(NativePlayerExt.this, what, extra);
            return false;
        });
        _mp.setOnPreparedListener(player -> {
            // The track locale choice and the freeze timer both sit inside this check, so neither
            // happens if no prepared listener was registered.
            if (_onPrepared != null) {
                _onPrepared.onPrepared(NativePlayerExt.this);
                if(wv!=null)
                    setAudioTracksLocale();

                //в зависимости от типа контента и настройки запускаем таймер или нет
                if(MainActivity._mime.equals("stream")){
                    // Relies on the context stored by setDataSource; CHECK_FREEZ overrides the
                    // resource default, which counts as on only when it reads "yes".
                    SharedPreferences sp = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                    boolean checkFreez = sp.getBoolean("CHECK_FREEZ", context.getString(R.string.enable_check_freez).equals("yes"));

                    if(checkFreez) {
                        //при готовности старта проигрывания - запускаем таймер


                        TimerTask tt = new TimerTask() {
                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // The check can still fire after release has nulled _mp but
                                    // before the timer is cancelled, hence the null test.
                                    if(_mp!=null && wv!=null)
                                        Controller.checkFreez(_mp.getCurrentPosition(), wv, dataSourceUri);
                                });
                            }
                        };
                        Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: setOnPreparedListener()", "create freez timer");
                        if (freez != null) {
                            freez.cancel();
                            freez = null;
                        }
                        freez = new Timer();
                        Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: setOnPreparedListener()", "start check freez");
                        // First check one second after preparation, then once per second.
                        freez.schedule(tt, 1000, 1000);
                    }
                }
            }
        });
        _mp.setOnSeekCompleteListener(mp -> {
            if (_onSeeked != null)
                _onSeeked.onSeekCompleted(NativePlayerExt.this);
        });
    }

    @Override
    public void pause() {
        Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: NATPL", "pause()");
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

    @Override
    public void release() {
        if (_mp != null) {
            Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: release()", "release media player");
            // Reset before release, then timers are cancelled so no pending reload or freeze check
            // survives the player.
            _mp.reset();
            _mp.release();
            _mp = null;
        }
        if (reconnect != null) {
            Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: release()", "release reconnect timer");
            reconnect.cancel();
            reconnect = null;
        }
        if(freez != null){
            Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: release()", "release freez timer");
            freez.cancel();
            freez = null;
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onComplete) {
        _onComplete = onComplete;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPrepared) {
        _onPrepared = onPrepared;
    }


    @Override
    public void setOnErrorListener(OnErrorListener onError) {
        _onError = onError;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeeked) {
        _onSeeked = onSeeked;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (_mp != null)
            _mp.setDisplay(sh);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: NATPL", "setDataSource:|" + uri.toString() + "|");
        // The context is kept for the settings lookup in the prepared listener, and the uri for
        // setSubtitles and the reloads.
        this.context = context;
        this.uri = uri;
        this.dataSourceUri = uri;
        // On API 21 and later the music stream is expressed through AudioAttributes; older
        // versions use the legacy stream type call.
        if (_mp != null) {
            _mp.setDataSource(context, uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _mp.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build()
                );
            }
            else{
                _mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            _mp.setScreenOnWhilePlaying(true);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (_mp != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Speeds outside 0 to 2 are ignored without notice: 1.5 is applied, 2.5 leaves the
                // current speed. Below API 23 nothing changes.
                if ((speed >= 0f) && (speed <= 2f))
                    _mp.setPlaybackParams(_mp.getPlaybackParams().setSpeed(speed));
            }
        }
    }

    @Override
    public void setVolume(float gain) {
        if (_mp != null) {
            // The caller's gain is on a 0 to 100 scale; dividing by 100 gives the player's 0 to 1
            // level, so 50 becomes 0.5 on both channels.
            gain = gain / 100;
            _mp.setVolume(gain, gain);
            Logs.consoleLog(MainActivity.logPlayer,"NativePlayerExt: Native: setVolume", String.valueOf(gain));
        }
    }

    @Override
    public void setMute(boolean enable) {
        if (_mp != null) {
            // Unmuting sets full volume 1.0, not the level last passed to setVolume.
            if(enable)
                _mp.setVolume(0,0);
            else
                _mp.setVolume(1,1);
        }
    }

    private void setAudioTracksLocale() {
        try {
            if (_mp!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The locale is only logged here; the chosen track comes from
                // findAudioTracksLocale.
                String locale = Locale.getDefault().getLanguage();
                Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: setAudioTracksLocale()", "start find locale language for audiotrack: " + "locale - " + locale);
                // One is added because findTrackIndexFor counts matching tracks from one, so the
                // result of findAudioTracksLocale is treated as a zero-based position among audio
                // tracks.
                selectAudioTrack(findAudioTracksLocale(getAudioTracksLanguages()) + 1);
            }
        }
        catch (Exception e){
            Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: setAudioTracksLocale()", "Error: " + e.getMessage());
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
    public void setWebView(WebView wv){
        this.wv = wv;
    }

    @Override
    public ArrayList<String> getAudioTracksLanguages() {
        ArrayList<String> languages = new ArrayList<>();
        if (_mp!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The array lists every track type, so the languages here are in audio-track order,
            // not whole-list order.
            MediaPlayer.TrackInfo[] trackInfos = _mp.getTrackInfo();
            for (MediaPlayer.TrackInfo info : trackInfos) {
                int trackType = info.getTrackType();
                if (trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    // Only the first space-separated word is kept, so "eng extra" becomes "eng".
                    languages.add(info.getLanguage().split(" ")[0]);
                    Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: getAudioLanguages()", "track info: " + info.getLanguage());
                }
            }
        }
        else{
            // Below API 16 the list holds one blank entry instead of being empty.
            languages.add("");
        }
        Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: getAudioLanguages()", "languages: " + languages);
        return languages;
    }

    @Override
    public int getCurrentAudioTrack() {
        int currentIndex = 0;
        if(_mp!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getSelectedTrack returns an index into the full track list, not a position among
            // audio tracks; below API 21 the result stays 0.
            currentIndex = _mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: getCurrentAudioTrack()", "current track index: " + currentIndex);
        return currentIndex;
    }

    @Override
    public void selectAudioTrack(int index) {
        int trackIndex;
        // index is a one-based position among audio tracks. With tracks video, audio, audio, index
        // 2 becomes absolute index 2.
        trackIndex = findTrackIndexFor(index, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        if (_mp!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            _mp.selectTrack(trackIndex);
            MediaPlayer.TrackInfo[] trackInfos = _mp.getTrackInfo();
            // The log reads the chosen entry from a fresh track list by the same absolute index.
            Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: selectAudioTrack()", "select track: " + trackIndex +", lang: " + trackInfos[trackIndex].getLanguage());
        }
    }

    /**
     * Walks the full track list counting tracks of the given type and returns the absolute index
     * of the match whose count equals index.
     */
    private int findTrackIndexFor(int index, int type) {

        if (_mp!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaPlayer.TrackInfo[] trackInfos = _mp.getTrackInfo();
            int found = 0;
            int i = 0;

            for (MediaPlayer.TrackInfo info : trackInfos) {
                int trackType = info.getTrackType();
                if (trackType == type) {
                    ++found;
                    // found reaches 1 at the first match, so an index of 0 or less never matches
                    // and falls through to the fallback below.
                    if (found == index) {
                        return i;
                    }
                }
                ++i;
            }
            Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: findTrackIndexFor", "not find index");
            // When no match exists the currently selected track of that type is returned, so
            // selecting it again keeps the present choice.
            return _mp.getSelectedTrack(type);
        }
        else{
            // Below API 21 the first track in the list is always returned.
            return 0;
        }

    }

    @Override
    public void setSubtitles(Context context, int id){
        if(_mp!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int index;

            // A failure to add the timed text source is only logged; the track lookup still
            // follows, and the first timed text track found is selected.
            try {
                // The data source URI itself is added as a timed text source with a teletext MIME
                // type.
                _mp.addTimedTextSource(context, uri, "application/text-dvb_teletext");
            } catch (Exception e) {
                Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: setSubtitles", "error: " + e.getMessage());
            }
            index = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            // Without any timed text track there is nothing to select, and no timed text listener
            // is installed.
            if (index == -1) return;

            // The listener only logs each subtitle cue's text, or null when a cue carries none.
            _mp.setOnTimedTextListener((mp, text) -> {
                if(text!= null){
                    Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: onTimedText", "subtitle: " + text.getText());
                }
                else{
                    Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: onTimedText", "subtitle: null");
                }

            });

            _mp.selectTrack(index);

            // The selected-track index and the language are both read back from the player after
            // selection, as a check in the log.
            Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: setSubtitles()", "select track: " + _mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                            + ", lang: "
                            + _mp.getTrackInfo()[index].getLanguage());
            Logs.consoleLog(MainActivity.logPlayer, "NativePlayerExt: setSubtitles()", "TRACKINFO" + Arrays.toString(_mp.getTrackInfo()));
        }
    }

    /**
     * Returns the absolute index of the first track of the given type, or -1 when none exists, the
     * player is released, or the API is below 21.
     */
    private int findTrackIndexFor(int type) {
        if(_mp!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaPlayer.TrackInfo[] trackInfos = _mp.getTrackInfo();
            int i = 0;

            for (MediaPlayer.TrackInfo info : trackInfos) {
                int trackType = info.getTrackType();
                if (trackType == type) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

}
