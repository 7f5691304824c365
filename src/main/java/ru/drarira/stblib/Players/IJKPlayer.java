/*
 * Adapts IjkMediaPlayer to the IPlayer interface and adds automatic recovery through the page's
 * WebView. setDataSource stores the context and URI that later reloads reuse, and setWebView
 * supplies the view that reloadUrl drives, so both must be set before recovery can act. The info
 * listener reloads whenever the network check fails, the error listener starts a reload timer
 * every 5 seconds, and the prepared listener starts a one-second freeze check feeding
 * Controller.checkFreez. release stops the player and cancels both timers, after which every
 * method sees a null player and does nothing or returns 0 or null.
 */
package ru.drarira.stblib.Players;

import static ru.drarira.stblib.Controller.Controller.checkFreez;
import static ru.drarira.stblib.Controller.Controller.isNetworkAvailable;
import static ru.drarira.stblib.Controller.Controller.reloadUrl;
import static ru.drarira.stblib.Controller.Logs.consoleLog;
import static ru.drarira.stblib.MainActivity._mime;
import static ru.drarira.stblib.MainActivity._paused;
import static ru.drarira.stblib.MainActivity.logPlayer;
import static ru.drarira.stblib.MainActivity.on_pause;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.drarira.stblib.R;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IJKPlayer implements IPlayer{
    private Timer reconnect = null, freez = null;
    private IjkMediaPlayer _mp;
    private Uri dataSourceUri = null;
    private Context _ctx;
    private WebView wv;

    /**
     * A mode of 2 leaves the mediacodec option at the library default; any other value is passed
     * through as that option. Looping is enabled when _mime contains "stream".
     */
    public IJKPlayer(int mode){
        _mp = new IjkMediaPlayer();
        if(_mime.contains("stream")) _mp.setLooping(true);
        if(mode != 2) _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mode);
        consoleLog(logPlayer, "IJKPlayer: main", "setRenderMode mode = " + mode);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vf0", "yadif");
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 2000000L);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "auto_convert", 1);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync", "video");
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "android_version", Build.VERSION.SDK_INT);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 1000000L);
        _mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 10);

        // Runs on every info event and returns false so the event is not marked handled. Before
        // setDataSource _ctx is null; isNetworkAvailable then catches the failure and reports no
        // network, so a reload is tried.
        _mp.setOnInfoListener((mp, what, extra) -> {
            consoleLog(logPlayer, "IJKPlayer: main", "onInfo: what: " + what + ", extra: " + extra);
            if (!isNetworkAvailable(_ctx)) reloadUrl(wv, dataSourceUri);
            return false;
        });
    }

    @Override
    public void setSpeed(float speed) {
        // Speeds outside (0, 2] are ignored without a log entry.
        if(_mp != null && speed > 0 && speed <= 2.0) {
            _mp.setSpeed(speed);
            consoleLog(logPlayer, "IJKPlayer: setSpeed", Float.toString(speed));
        }
    }

    @Override
    public void setVolume(float value) {
        if(_mp != null) {
            // Takes a percentage: 50 becomes 0.5 on both channels. No clamping is done, so 150
            // passes 1.5 to the player.
            float volume = value / 100;
            _mp.setVolume(volume, volume);
            consoleLog(logPlayer, "IJKPlayer: setVolume", Float.toString(volume));
        }
    }

    @Override
    public void setMute(boolean value) {
        if(_mp != null) {
            // Unmuting sets full volume 1.0 rather than restoring the last setVolume level.
            if(value) _mp.setVolume(0.0F, 0.0F);
            else _mp.setVolume(1.0F, 1.0F);
        }
    }

    @Override
    public void pause() {
        if(_mp != null) _mp.pause();
    }

    @Override
    public void start() {
        if(_mp != null) {
            try {
                _mp.start();
            } catch (Exception e) {
                consoleLog(logPlayer, "IJKPlayer: start error", e.getMessage());
            }
            consoleLog(logPlayer, "IJKPlayer: start", _mp.getMediaInfo() + "");
        }
    }

    @Override
    public void stop() {
        if(_mp != null) _mp.stop();
    }

    @Override
    public int getDuration() {
        // The long duration is narrowed to int, which holds up to about 24 days in milliseconds.
        if(_mp != null)  return (int) _mp.getDuration();
        return 0;
    }

    @Override
    public void seekTo(int len_in_millisec) {
        if(_mp != null) _mp.seekTo(len_in_millisec);
    }

    @Override
    public int getCurrentPosition() {
        if(_mp != null) return (int) _mp.getCurrentPosition();
        return 0;
    }

    @Override
    public void reset() {
        if(_mp != null) _mp.reset();
    }

    @Override
    public void release() {
        if(_mp != null) {
            consoleLog(logPlayer, "IJKPlayer: release()", "release media player");
            // The player is stopped before release and then nulled, which turns every later call
            // into a no-op through the null checks.
            _mp.stop();
            _mp.release();
            _mp = null;
        }
        if(reconnect != null){
            consoleLog(logPlayer, "IJKPlayer: release()", "release reconnect timer");
            // Cancelling the timers stops tasks that would keep posting reloads or freeze checks
            // for a player that no longer exists.
            reconnect.cancel();
            reconnect = null;
        }
        if(freez != null){
            consoleLog(logPlayer, "IJKPlayer: release()", "release freez timer");
            freez.cancel();
            freez = null;
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if(_mp != null){
            _mp.setOnCompletionListener((mp) -> {
                // For the exact mime "stream" the end of media triggers a reload instead of
                // notifying the listener.
                if(_mime.equals("stream")) reloadUrl(wv, dataSourceUri);
                else if(listener != null) listener.onCompleted(IJKPlayer.this);
            });
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        if(_mp != null){
            _mp.setOnPreparedListener((mp) -> {
                // The preference read here, with default false, only feeds the log; the decision
                // below uses a default taken from the enable_check_freez string resource.
                consoleLog(logPlayer, "IJKPlayer: setOnPreparedListener", _mime.equals("stream") + ", " + _ctx.getSharedPreferences("SETTINGS",  Context.MODE_PRIVATE).getBoolean("CHECK_FREEZ", false) + ", start setOnPreparedListener");
                // A non-null listener is required; it is called without a check.
                listener.onPrepared(IJKPlayer.this);

                // Without a WebView no audio track is selected automatically.
                if(wv != null) {
                    setAudioTracksLocale();
                }

                if(_mime.equals("stream") && _ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("CHECK_FREEZ", _ctx.getString(R.string.enable_check_freez).equals("yes"))) {
                    consoleLog(logPlayer, "IJKPlayer: setOnPreparedListener", "create freez timer");
                    // A new prepare replaces the old timer so only one freeze check runs at a
                    // time.
                    if(freez != null) {
                        freez.cancel();
                        freez = null;
                    }
                    freez = new Timer();
                    consoleLog(logPlayer, "IJKPlayer: setOnPreparedListener", "start check freez");
                    freez.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the timer's own thread; posting to the main
                            // looper keeps checkFreez and the WebView call on the UI thread. With
                            // a 1000 ms delay and period, checkFreez gets one sample per second,
                            // so 10 equal samples mean about 10 seconds without progress.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if(wv != null && _mp != null) checkFreez(_mp.getCurrentPosition(), wv, dataSourceUri);
                            });
                        }
                    },1000, 1000);
                }
            });
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if(_mp != null){
            _mp.setOnErrorListener((mp, what, extra) -> {
                consoleLog(logPlayer, "IJKPlayer: setOnErrorListener", "onError: (" + what + ", " + extra + ")");
                // Error 801 always starts reconnecting. Other errors do so only while not
                // playing and with neither on_pause nor _paused set.
                if((!_mp.isPlaying() && !on_pause && !_paused) || what == 801) {
                    // Any earlier reconnect timer is cancelled so repeated errors do not stack
                    // timers.
                    if(reconnect != null){
                        reconnect.cancel();
                        reconnect = null;
                    }
                    reconnect = new Timer();
                    // The first reload runs at once and repeats every 5000 ms until a later error
                    // replaces the timer or release cancels it.
                    reconnect.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(() -> reloadUrl(wv, dataSourceUri));
                        }
                    },0, 5000);
                }
                // The listener's boolean becomes the player's handled result; a null listener
                // fails here.
                return listener.onError(IJKPlayer.this, what, extra);
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if(_mp != null) {
            _mp.setOnSeekCompleteListener((mp) -> listener.onSeekCompleted(IJKPlayer.this));
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if(_mp != null) _mp.setDisplay(holder);
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        if(_mp != null){
            try {
                // _ctx is kept even when setDataSource throws, but dataSourceUri changes only on
                // success, so a failed call leaves the previous URI for reloads. The exception is
                // logged and not rethrown, although the interface declares IOException.
                _ctx = context;
                _mp.setDataSource(context, uri);
                dataSourceUri = uri;
            } catch (Exception e) {
                consoleLog(logPlayer, "IJKPlayer: setDataSource", e.getMessage());
            }
        }
    }

    @Override
    public void prepareAsync() {
        if(_mp != null){
            try {
                // Preparation errors are logged and swallowed; the caller learns of success only
                // through the prepared listener.
                _mp.prepareAsync();
            } catch (Exception e) {
                consoleLog(logPlayer, "IJKPlayer: prepareAsync", e.getMessage());
            }
        }
    }

    @Override
    public PlayerType getType() {
        return PlayerType.IJK;
    }

    @Override
    public void setSubtitles(Context context, int src) {
    }

    @Override
    public void setWebView(WebView webView) {
        wv = webView;
    }

    // Setup audio tracks
    private void setAudioTracksLocale() {
        // selectAudioTrack(1) picks the first audio track by its 1-based audio position; the
        // locale is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            consoleLog(logPlayer, "IJKPlayer: setAudioTracksLocale()", "locale language: " + Locale.getDefault().getLanguage());
            try {
                selectAudioTrack(1);
            } catch (Exception e) {
                consoleLog(logPlayer, "IJKPlayer: setAudioTracksLocale()", "Error: " + e.getMessage());
            }
        }
    }

    @Override
    public ArrayList<String> getAudioTracksLanguages() {
        if (_mp != null) {
            ArrayList<String> languages = new ArrayList<>();
            // Below Jelly Bean the list holds a single empty string instead of track labels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Labels keep only the first word of each language; an undetermined track is named
                // by the resource string plus its index among all tracks, so an undetermined audio
                // track at index 2 shows as that name followed by 2.
                IjkTrackInfo[] infos = _mp.getTrackInfo();
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO){
                        if (infos[i].getLanguage().split(" ")[0].equalsIgnoreCase("und")) languages.add(_ctx.getResources().getString(R.string.name_audio_language) + i);
                        else languages.add(infos[i].getLanguage().split(" ")[0]);
                        consoleLog(logPlayer, "IJKPlayer: getAudioLanguages()", "track info: " + infos[i].getLanguage());
                    }
                }
            } else languages.add("");
            consoleLog(logPlayer, "IJKPlayer: getAudioLanguages()", "languages: " + languages);
            return languages;
        }
        return null;
    }

    @Override
    public int getCurrentAudioTrack() {
        if (_mp != null) {
            // Returns an index among all tracks, not the 1-based audio position that
            // selectAudioTrack takes.
            int trackIndex = _mp.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            consoleLog(logPlayer, "IJKPlayer: getCurrentAudioTrack()", "current track index: " + trackIndex);
            return trackIndex;
        }
        return 0;
    }

    @Override
    public void selectAudioTrack(int index) {
        if (_mp != null) {
            // index counts audio tracks from 1; an index with no match falls back to the track
            // already selected, which is then deselected and selected again.
            int trackIndex = findTrackIndexFor(index, IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            _mp.deselectTrack(_mp.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
            _mp.selectTrack(trackIndex);
            consoleLog(logPlayer, "IJKPlayer: selectAudioTrack()", "select track: " + trackIndex + ", lang: " + _mp.getTrackInfo()[trackIndex].getLanguage());
        }
    }

    /**
     * Example: tracks [video, audio, audio] with selectedIndex 2 return 2, the second audio track;
     * selectedIndex 0 or 3 matches nothing and returns the current selection.
     */
    private int findTrackIndexFor(int selectedIndex, int trackType) {
        if (_mp != null) {
            IjkTrackInfo[] infos = _mp.getTrackInfo();
            int filteredTrackCount = 0;
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getTrackType() == trackType) {
                    filteredTrackCount++;
                    if (filteredTrackCount == selectedIndex) return i;
                }
            }
            return _mp.getSelectedTrack(trackType);
        }
        return 0;
    }
}
