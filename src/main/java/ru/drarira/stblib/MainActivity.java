/*
 * Hosts the portal page in a JavaScript-enabled WebView and sends the page's `stb` bridge calls to
 * one IPlayer at a time, chosen from the PLAYER_TYPE setting. onCreate wires the views, loads the
 * portal with the stored or looked-up hardware address as the mac query, and starts the
 * AppLogReader timer. onResume reloads the portal and restarts the timer when restorePrefs is set.
 * Bridge calls arrive on WebView's background thread, so each one is handed to the UI thread, and
 * player events go back to the page through WebRunnable. State read by other classes sits in
 * public static fields.
 */
package ru.drarira.stblib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import ru.drarira.stblib.Controller.Logs;
import ru.drarira.stblib.Players.ExoPlayer;
import ru.drarira.stblib.Players.IJKPlayer;
import ru.drarira.stblib.Players.IPlayer;
import ru.drarira.stblib.Players.NativePlayer;
import ru.drarira.stblib.Players.NativePlayerExt;
import ru.drarira.stblib.Players.VLCPlayer;
import ru.drarira.stblib.WebInteraction.WebRunnable;

/**
 * Shows the operator's portal full screen; the page drives playback through the `stb` bridge,
 * and the video plays on the SurfaceView under the transparent WebView.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Loading while the portal loads, Web once a page has finished, Settings once Menu has opened
     * SettingsActivity.
     */
    public enum SceneW {Loading, Web, Settings}

    /**
     * Set by loadPortal, by onPageFinished and by onKeyDown.
     */
    public static SceneW _scene = SceneW.Loading;
    /** Mime of the current media; players read it on creation, so it is never null. */
    public static String _mime = "";
    /**
     * _paused follows the page's last pause or start and is cleared by every play; on_pause is
     * true between onPause and onResume; restorePrefs is read and cleared only in onResume.
     */
    public static boolean _paused = false, on_pause = false, restorePrefs = false;
    /**
     * logAnother gates portal loading and address messages, and logPlayer gates playback and
     * bridge errors; all start enabled.
     */
    public static boolean logAnother = true, logPlayer = true, logSettings = true;
    /**
     * The "SETTINGS" preferences, opened in onCreate; null until then.
     */
    public static SharedPreferences mSettings;
    /** Query appended to the portal URL. */
    public static String parameters = "";

    private WebView webView;
    private SurfaceView surfaceView;
    /**
     * Null before the first play and after a play that chose HTML5; every play releases and
     * replaces it.
     */
    private IPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before loadPortal, which reads the portal URL and HW from it.
        mSettings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        surfaceView = findViewById(R.id.surfaceView);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // onPageFinished fires for every finished load, so each reload goes from Loading back to
        // Web.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                _scene = SceneW.Web;
            }
        });
        // Registered before the first loadUrl, so the portal's scripts find `stb` on that first
        // page.
        webView.addJavascriptInterface(new Stb(), "stb");
        loadPortal();
        // The log reader gets the activity as its context before its timer is created and started.
        AppLogReader.setContext(this);
        AppLogReader.createTimer();
        AppLogReader.startTimer();
    }

    private void loadPortal() {
        _scene = SceneW.Loading;
        // A stored URL_PORTAL wins over the built-in default.
        String url = mSettings.getString("URL_PORTAL", getString(R.string.default_portal_url));
        // With multi-portal on, the URL comes from MULTI_PORTAL_URL<n>, with n taken from
        // MULTI_PORTAL_DEFAULT (0 if unset); MULTI_PORTAL_DEFAULT = 2 reads MULTI_PORTAL_URL2. The
        // URL_PORTAL value is then ignored.
        if (getString(R.string.enable_multi_portal).equalsIgnoreCase("yes"))
            url = mSettings.getString("MULTI_PORTAL_URL" + mSettings.getInt("MULTI_PORTAL_DEFAULT", 0), getString(R.string.default_portal_url));
        // A stored HW is reused, so the same mac is sent on every start; the interfaces are read
        // only when none is stored.
        String hw = mSettings.getString("HW", null);
        if (hw == null) {
            hw = hardwareAddress();
            // An empty result is not stored, so the lookup is tried again at the next load; this
            // time the portal gets "mac=" with nothing after it.
            if (!hw.isEmpty()) mSettings.edit().putString("HW", hw).apply();
        }
        parameters = "mac=" + hw;
        Logs.consoleLog(logAnother, "MainActivity: loadPortal", url + "?" + parameters);
        // A portal URL U and HW H give U?mac=H.
        webView.loadUrl(url + "?" + parameters);
    }

    /** The hardware address of the first network interface that has one, as 00:1A:2B:3C:4D:5E. */
    private static String hardwareAddress() {
        try {
            // Interfaces are taken in the order the system lists them, and the first one with an
            // address wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces that report no hardware address are skipped.
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two uppercase hex digits, with a colon before every byte but
                // the first. A negative byte prints unsigned, so the byte -1 gives "FF".
                for (byte b : mac) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                return sb.toString();
            }
        } catch (Exception e) {
            Logs.consoleLog(logAnother, "MainActivity: hardwareAddress", "Error: " + e.getMessage());
        }
        return "";
    }

    /**
     * WebRunnable gets the WebView and the event code and runs on the UI thread, where the WebView
     * may be used.
     */
    private void sendEvent(int ev) {
        runOnUiThread(new WebRunnable(webView, ev));
    }

    /**
     * Runs on the UI thread, posted there by Stb.play.
     */
    private void play(String url, String mime) {
        _mime = mime;
        _paused = false;
        // Only one player exists at a time. The old one is released first, so picking HTML5 also
        // stops native playback.
        if (player != null) {
            player.release();
            player = null;
        }
        // The stored index is an enum position. The tests use 0 Native, 1 IJK, 2 Exo, 3 VLC, 4 EXT
        // and 5 HTML5.
        IPlayer.PlayerType type = IPlayer.PlayerType.values()[mSettings.getInt("PLAYER_TYPE", 0)];
        Logs.consoleLog(logPlayer, "MainActivity: play", type + ": " + url + ", " + mime);
        switch (type) {
            case Native: player = new NativePlayer(); break;
            case IJK: player = new IJKPlayer(1); break;
            case Exo: player = new ExoPlayer(this); break;
            case VLC: player = new VLCPlayer(surfaceView, this, 1); break;
            case EXT: player = new NativePlayerExt(); break;
            // player stays null, so the bridge getters return their fallback values.
            default: return; // HTML5: the page plays it
        }
        // Listeners are attached before setDataSource and prepareAsync, so an early prepared or
        // error callback is not missed.
        player.setWebView(webView);
        player.setDisplay(surfaceView.getHolder());
        // Playback starts as soon as the player is prepared, and the page is told canplay.
        player.setOnPreparedListener(p -> {
            p.start();
            sendEvent(WebRunnable.EVENT_CANPLAY);
        });
        player.setOnCompletionListener(p -> sendEvent(WebRunnable.EVENT_ENDED));
        // The page is told error, and true reports the error as handled.
        player.setOnErrorListener((p, what, extra) -> {
            sendEvent(WebRunnable.EVENT_ERROR);
            return true;
        });
        player.setOnSeekCompleteListener(p -> sendEvent(WebRunnable.EVENT_SEEKED));
        try {
            // A throw from setDataSource or prepareAsync lands in the catch below and reaches the
            // page as an error event. The failed player is kept in the field.
            player.setDataSource(this, Uri.parse(url));
            player.prepareAsync();
            // ExoPlayer reports prepared only once it is started
            if (type == IPlayer.PlayerType.Exo) player.start();
        } catch (Exception e) {
            Logs.consoleLog(logPlayer, "MainActivity: play", "Error: " + e.getMessage());
            sendEvent(WebRunnable.EVENT_ERROR);
        }
    }

    /** Runs work with the current player on the UI thread; none when there is no player. */
    private <T> T onPlayer(T none, Function<IPlayer, T> work) {
        // player is read inside the task, on the UI thread, so the task sees the instance that
        // play last set there.
        FutureTask<T> task = new FutureTask<>(() -> player == null ? none : work.apply(player));
        runOnUiThread(task);
        try {
            // get blocks the bridge thread until the UI thread has run the task, so getters can
            // return the player's value straight to JavaScript.
            return task.get();
        } catch (Exception e) {
            Logs.consoleLog(logPlayer, "MainActivity: stb", "Error: " + e.getMessage());
            return none;
        }
    }

    /** The page's `stb` object. */
    class Stb {
        @JavascriptInterface
        public void play(String url, String mime) {
            // Posted without waiting, so the call returns to the page before the new player
            // exists.
            runOnUiThread(() -> MainActivity.this.play(url, mime));
        }

        @JavascriptInterface
        public void pause() {
            // The flag is set even when there is no player to pause.
            _paused = true;
            onPlayer(null, p -> { p.pause(); return null; });
        }

        @JavascriptInterface
        public void start() {
            _paused = false;
            onPlayer(null, p -> { p.start(); return null; });
        }

        @JavascriptInterface
        public void stop() {
            onPlayer(null, p -> { p.stop(); return null; });
        }

        @JavascriptInterface
        public void seekTo(int msec) {
            onPlayer(null, p -> { p.seekTo(msec); return null; });
        }

        @JavascriptInterface
        public int getDuration() {
            // 0 with no player.
            return onPlayer(0, IPlayer::getDuration);
        }

        @JavascriptInterface
        public int getCurrentPosition() {
            return onPlayer(0, IPlayer::getCurrentPosition);
        }

        @JavascriptInterface
        public void setVolume(float volume) {
            onPlayer(null, p -> { p.setVolume(volume); return null; });
        }

        @JavascriptInterface
        public void setMute(boolean mute) {
            onPlayer(null, p -> { p.setMute(mute); return null; });
        }

        @JavascriptInterface
        public void setSpeed(float speed) {
            onPlayer(null, p -> { p.setSpeed(speed); return null; });
        }

        @JavascriptInterface
        public void release() {
            onPlayer(null, p -> { p.release(); return null; });
        }

        @JavascriptInterface
        public String getAudioTracksLanguages() {
            // The languages are joined with commas, so en and de give "en,de"; with no player the
            // result is "".
            return onPlayer("", p -> String.join(",", p.getAudioTracksLanguages()));
        }

        @JavascriptInterface
        public int getCurrentAudioTrack() {
            return onPlayer(0, IPlayer::getCurrentAudioTrack);
        }

        @JavascriptInterface
        public void selectAudioTrack(int index) {
            onPlayer(null, p -> { p.selectAudioTrack(index); return null; });
        }

        @JavascriptInterface
        public void setSubtitles(int src) {
            // The activity is passed as the player's context.
            onPlayer(null, p -> { p.setSubtitles(MainActivity.this, src); return null; });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        on_pause = true;
        // The sleep event is sent only when WebRunnable.checkDelay allows it, which limits how
        // often it repeats.
        if (WebRunnable.checkDelay(WebRunnable.EVENT_SLEEP)) sendEvent(WebRunnable.EVENT_SLEEP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wakeup follows a sleep
        if (on_pause && WebRunnable.checkDelay(WebRunnable.EVENT_WAKEUP)) sendEvent(WebRunnable.EVENT_WAKEUP);
        // Cleared after the check, so a second onResume without an onPause sends no wakeup.
        on_pause = false;
        // The log reader gets this activity again as its context on every resume.
        AppLogReader.setContext(this);
        // SettingsActivity sets restorePrefs on Back: the portal, player and debug settings may
        // have changed
        if (restorePrefs) {
            // Cleared before the reload, so a later resume does not reload again.
            restorePrefs = false;
            loadPortal();
            // The timer is created anew so that it runs with the current settings.
            AppLogReader.createTimer();
            AppLogReader.startTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is used up here, and returning true stops it from going further.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            _scene = SceneW.Settings;
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** A long press on Back exits the whole app, as in SettingsActivity. */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From Lollipop on, the task is removed and the process then ends. From Jelly Bean up
            // to Lollipop, finishAffinity finishes this activity and those below it in its task.
            // Older systems only end the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
                System.exit(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
}
