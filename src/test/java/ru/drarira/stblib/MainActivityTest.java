/*
 * Runs MainActivity under Robolectric and covers portal loading and its mac query, the Native and
 * EXT MediaPlayer back ends, every stb control, sleep and wakeup, and the freeze check that
 * replays a stalled live stream. It also covers the settings round trip and the long-press exit.
 * Media is made known to ShadowMediaPlayer per URL by register before it is played. Each test
 * builds its own Portal, and close tears it down. Statics shared on WebRunnable and Controller are
 * reset by the tests that depend on them.
 */
package ru.drarira.stblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.drarira.stblib.Controller.Controller;
import ru.drarira.stblib.Players.IPlayer;
import ru.drarira.stblib.Players.NativePlayer;
import ru.drarira.stblib.Players.NativePlayerExt;
import ru.drarira.stblib.WebInteraction.WebRunnable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Only a key for registered media; ShadowMediaPlayer fetches nothing.
     */
    private static final String CLIP = "http://media.example/clip.mp4";
    private Portal portal;

    @After
    public void close() {
        if (portal != null) portal.close();
    }

    private static MediaInfo register(String url, int durationMs) {
        // No preparation delay, so prepared fires as soon as the looper runs.
        MediaInfo info = new MediaInfo(durationMs, 0);
        // Keyed by the same DataSource that setDataSource(context, uri) produces for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), info);
        return info;
    }

    private Portal start(int playerType) {
        // A fixed HW keeps the portal URL predictable and skips the interface lookup.
        Portal.settings().edit().putString("HW", "00:1A:2B:3C:4D:5E").putInt("PLAYER_TYPE", playerType).commit();
        portal = new Portal();
        portal.pageLoaded();
        return portal;
    }

    @Test
    public void showsThePortalWithTheMacAsQuery() {
        Portal.settings().edit().putString("HW", "00:1A:2B:3C:4D:5E").putString("URL_PORTAL", "http://op.example/tv").commit();
        portal = new Portal();
        // Read before pageLoaded, while the scene is still Loading.
        assertEquals("http://op.example/tv?mac=00:1A:2B:3C:4D:5E", portal.lastUrl());
        assertEquals("mac=00:1A:2B:3C:4D:5E", MainActivity.parameters);
        assertTrue(portal.webView.getSettings().getJavaScriptEnabled());
        assertEquals(MainActivity.SceneW.Loading, MainActivity._scene);
        portal.pageLoaded();
        assertEquals(MainActivity.SceneW.Web, MainActivity._scene);
    }

    @Test
    public void withNothingStoredTheDefaultPortalAndTheInterfaceAddressAreUsed() {
        portal = new Portal();
        String hw = Portal.settings().getString("HW", "");
        // Either no interface had an address, or the value is six uppercase hex pairs joined by
        // colons, as hardwareAddress builds it.
        assertTrue(hw, hw.isEmpty() || hw.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        assertEquals(portal.activity.getString(R.string.default_portal_url) + "?mac=" + hw, portal.lastUrl());
    }

    private void playsCanplayThenEnded(int type, Class<?> player) throws Exception {
        register(CLIP, 3000);
        start(type).stb.play(CLIP, "video");
        assertEquals(player, portal.player().getClass());
        assertEquals("video", MainActivity._mime);
        Portal.idle(10);
        assertEquals("canplay", portal.lastEvent());
        // The registered 3000 ms have passed, so the clip has ended.
        Portal.idle(3000);
        assertEquals("ended", portal.lastEvent());
    }

    @Test
    public void nativePlayReportsCanplayThenEnded() throws Exception {
        playsCanplayThenEnded(0, NativePlayer.class);
    }

    @Test
    public void extPlayReportsCanplayThenEnded() throws Exception {
        playsCanplayThenEnded(4, NativePlayerExt.class);
    }

    /** A MediaPlayer whose media has the given tracks; selectTrack and getSelectedTrack follow them. */
    @Implements(MediaPlayer.class)
    public static class ShadowTracks extends ShadowMediaPlayer {
        /**
         * Static so a test can swap the track list between plays; empty at first.
         */
        static TrackInfo[] tracks = new TrackInfo[0];
        /**
         * Maps a track type to its selected index, with -1 when none is selected.
         */
        private final Map<Integer, Integer> selected = new HashMap<>();

        static TrackInfo track(int type, String language) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_LANGUAGE, language);
            // TrackInfo's constructor is not public, so reflection builds one from a type and a
            // format that carries the language.
            return ReflectionHelpers.callConstructor(TrackInfo.class,
                    ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
        }

        @Implementation
        protected TrackInfo[] getTrackInfo() {
            return tracks;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected.put(tracks[index].getTrackType(), index);
        }

        @Implementation
        protected int getSelectedTrack(int trackType) {
            return selected.getOrDefault(trackType, -1);
        }
    }

    @Test
    @Config(shadows = ShadowTracks.class)
    public void subtitlesSelectTheTimedTextTrackAndNoTracksAreNoError() throws Exception {
        register(CLIP, 3000);
        start(0);
        // 0 and 4 are the two MediaPlayer-based types, played in turn in one activity.
        for (int type : new int[]{0, 4}) {
            Portal.settings().edit().putInt("PLAYER_TYPE", type).commit();
            // With no tracks, findAudioTracksLocale must give 0 and setSubtitles must not throw.
            ShadowTracks.tracks = new TrackInfo[0];
            portal.stb.play(CLIP, "video");
            Portal.idle(10);
            IPlayer player = (IPlayer) portal.player();
            assertEquals(0, player.findAudioTracksLocale(new ArrayList<>()));
            player.setSubtitles(portal.activity, 0);

            // Index 3 is the only timed-text track, so setSubtitles(0) must select 3.
            ShadowTracks.tracks = new TrackInfo[]{ShadowTracks.track(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
                    ShadowTracks.track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "en"),
                    ShadowTracks.track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "de"),
                    ShadowTracks.track(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, "en")};
            portal.stb.setSubtitles(0);
            MediaPlayer mp = (MediaPlayer) Portal.field(player, "_mp");
            assertEquals("type " + type, 3, mp.getSelectedTrack(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
        }
    }

    @Test
    public void unplayableSourceGivesError() {
        // setDataSource for this source throws, and play's catch reports it as error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(CLIP)),
                new IOException("unplayable"));
        start(0).stb.play(CLIP, "video");
        Portal.idle(10);
        assertEquals("error", portal.lastEvent());
    }

    @Test
    public void html5LeavesPlaybackToThePage() throws Exception {
        // 5 is HTML5, so there is no player, and the getters give 0 and "".
        start(5).stb.play(CLIP, "video");
        assertNull(portal.player());
        assertEquals(0, portal.stb.getDuration());
        assertEquals("", portal.stb.getAudioTracksLanguages());
    }

    @Test
    public void bridgeControlsReachThePlayer() throws Exception {
        register(CLIP, 5000);
        start(0);
        // With no player, pause only sets _paused, and the next play clears it.
        portal.stb.pause(); // nothing to pause yet
        portal.stb.play(CLIP, "video");
        Portal.idle(1000);
        portal.stb.pause();
        assertTrue(MainActivity._paused);
        int held = portal.stb.getCurrentPosition();
        Portal.idle(1000);
        // While paused, the position does not move during a 1 s idle.
        assertEquals(held, portal.stb.getCurrentPosition());
        portal.stb.start();
        assertFalse(MainActivity._paused);
        Portal.idle(500);
        assertTrue(portal.stb.getCurrentPosition() > held);
        // Paused before the seek, so the position then reads exactly 2000.
        portal.stb.pause();
        portal.stb.seekTo(2000);
        Portal.idle(10);
        assertEquals("seeked", portal.lastEvent());
        assertEquals(2000, portal.stb.getCurrentPosition());
        assertEquals(5000, portal.stb.getDuration());
        // 50 reads back as 0.5 on the MediaPlayer, so the bridge scales volume by 100.
        portal.stb.setVolume(50);
        MediaPlayer mp = (MediaPlayer) Portal.field(portal.player(), "_mp");
        assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0.001);
        portal.stb.setMute(true);
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0.001);
        portal.stb.stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mp).getState());
        portal.stb.release();
        // After release, getDuration gives 0.
        assertEquals(0, portal.stb.getDuration());
    }

    @Test
    public void pauseAndResumeSendSleepAndWakeupOnceIn10s() throws Exception {
        // The last send times are zeroed, so checkDelay allows both events whatever earlier tests
        // sent.
        for (String mark : new String[]{"timeEventSleep", "timeEventWakeup"}) {
            java.lang.reflect.Field f = WebRunnable.class.getDeclaredField(mark);
            f.setAccessible(true);
            f.set(null, 0L);
        }
        portal = new Portal();
        portal.controller.pause();
        assertTrue(MainActivity.on_pause);
        assertEquals("sleep", portal.lastEvent());
        portal.controller.resume();
        assertFalse(MainActivity.on_pause);
        assertEquals("wakeup", portal.lastEvent());
        // A second pause soon after sends no sleep, so wakeup stays the last event.
        portal.controller.pause();
        assertEquals("wakeup", portal.lastEvent());
    }

    @Test
    public void frozenLiveStreamIsPlayedAgain() throws Exception {
        // The freeze history lists are reached through a fresh Controller and emptied, so earlier
        // history does not count.
        for (String list : new String[]{"timeList", "freezList"})
            ((List<?>) Portal.field(new Controller(), list)).clear();
        // A 60 s clip whose buffer runs dry from 500 ms to its end, so the position stops
        // advancing.
        register(CLIP, 60000).scheduleBufferUnderrunAtOffset(500, 60000);
        // CHECK_FREEZ turns the freeze check on.
        Portal.settings().edit().putBoolean("CHECK_FREEZ", true).commit();
        start(0).stb.play(CLIP, "stream");
        assertTrue(Portal.await(() -> portal.lastScript() != null, 15000));
        assertTrue(portal.lastScript(), portal.lastScript().contains("stb.play('" + CLIP + "','stream')"));
    }

    @Test
    public void aFreezeIsStillCaughtAfterTheWindowGrewAndShrank() throws Exception {
        for (String list : new String[]{"timeList", "freezList"})
            ((List<?>) Portal.field(new Controller(), list)).clear();
        WebView wv = new WebView(RuntimeEnvironment.getApplication());
        MainActivity._mime = "stream";
        Uri first = Uri.parse("http://media.example/first"), second = Uri.parse("http://media.example/second");
        // Every call reports the same position, 5000.
        for (int i = 0; i < 25; i++) Controller.checkFreez(5000, wv, first); // reload, then 15 of a 20 window
        // Four advancing positions, 6000 to 9000.
        for (long position = 6000; position <= 9000; position += 1000) Controller.checkFreez(position, wv, first);
        // Ten stalled calls on the second URI must still lead to a replay of that URI.
        for (int i = 0; i < 10; i++) Controller.checkFreez(9000, wv, second);
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("stb.play('" + second + "','stream')"));
    }

    @Test
    public void menuOpensSettingsAndBackWithYesReloadsThePortal() {
        portal = start(0);
        assertTrue(portal.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(MainActivity.SceneW.Settings, MainActivity._scene);
        Intent intent = shadowOf(portal.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Paused as when SettingsActivity covers it, so on_pause is set for the later resume.
        portal.controller.pause();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.SettingsFrameLayout);
        EditTextPreference url = fragment.findPreference("URL_PORTAL");
        // The change listener accepts the new URL, and setText stores it.
        assertTrue(url.callChangeListener("http://new.example/tv"));
        url.setText("http://new.example/tv");
        settings.get().onBackPressed();
        AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming finishes the settings screen, and the next resume then sees restorePrefs.
        apply.findViewById(R.id.positive_button).performClick();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();

        portal.controller.resume();
        assertEquals("http://new.example/tv?mac=00:1A:2B:3C:4D:5E", portal.lastUrl());
        assertEquals(MainActivity.SceneW.Loading, MainActivity._scene);
        assertFalse(MainActivity.restorePrefs);
    }

    /** Long-presses Back, keeping System.exit from ending the test JVM; returns the exit status. */
    private static int longPressBack(android.app.Activity activity) {
        // Saved so the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // An empty check allows every other action, including putting the old manager back.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops the exit and ends the call, with the status kept.
                throw new SecurityException("exit");
            }
        });
        try {
            activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            // System.exit(0) was refused
        } finally {
            System.setSecurityManager(before);
        }
        // -1 if System.exit was never reached.
        return exitStatus[0];
    }

    @Test
    public void longPressOnBackExitsTheAppFromEitherActivity() {
        portal = new Portal();
        // 0 shows System.exit(0) was reached, and isFinishing shows the activity was also
        // finished.
        assertEquals(0, longPressBack(portal.activity));
        assertTrue(portal.activity.isFinishing());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(0, longPressBack(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void checkReserveConfigSwitchesToTheFallbackOnce() {
        String fallback = "http://update.example/android/app/";
        // A url= value equal to the home address gives the fallback. A value already equal to the
        // fallback gives "Error: " and the message. Any other value gives the home address back.
        assertEquals(fallback, Controller.checkReserveConfig("url=http://home.example/", "http://home.example/", "down"));
        assertEquals("Error: down", Controller.checkReserveConfig("url=" + fallback, "http://home.example/", "down"));
        assertEquals("http://home.example/", Controller.checkReserveConfig("url=other", "http://home.example/", "down"));
    }
}
