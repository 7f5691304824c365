/*
 * Drives the IJK, Exo and VLC players through MainActivity's stb bridge, on playlists written to a
 * temporary folder, and checks the events the page receives. play stores PLAYER_TYPE, creates the
 * Portal and marks its page loaded only on the first call, then asks stb to play. Later calls
 * reuse the same activity, so each play releases the previous player. After Portal.idle advances
 * time, lastEvent holds the newest event sent to the page, and lastScript holds the newest script,
 * which shows replay requests. Tests that change the default Locale rely on close to put it back.
 */
package ru.drarira.stblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import ru.drarira.stblib.Players.ExoPlayer;
import ru.drarira.stblib.Players.IJKPlayer;
import ru.drarira.stblib.Players.VLCPlayer;

/** The IJK, Exo and VLC back ends through MainActivity's bridge, on the engines' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EnginesTest {
    /**
     * Values stored as PLAYER_TYPE, which MainActivity.play reads as enum positions.
     */
    private static final int IJK = 1, EXO = 2, VLC = 3;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Portal portal;
    /**
     * Taken at construction, so close can restore whatever locale a test set.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void close() {
        Locale.setDefault(locale);
        if (portal != null) portal.close();
    }

    private void play(int type, String url, String mime) {
        Portal.settings().edit().putInt("PLAYER_TYPE", type).commit();
        if (portal == null) {
            portal = new Portal();
            portal.pageLoaded();
        }
        portal.stb.play(url, mime);
    }

    private String clip() throws Exception {
        // A clip the tests expect to last 4000 ms, with audio languages en then de.
        return Uri.fromFile(Portal.playlist(dir.getRoot(), 4, "en", "de")).toString();
    }

    /** canplay, the playlist's languages and length, a seek, then ended. */
    private void playsTheClip(int type, Class<?> player) throws Exception {
        play(type, clip(), "video");
        // The class shows the PLAYER_TYPE index chose the right back end.
        assertEquals(player, portal.player().getClass());
        // A short idle lets preparation finish and canplay reach the page.
        Portal.idle(10);
        assertEquals("canplay", portal.lastEvent());
        assertEquals("en,de", portal.stb.getAudioTracksLanguages());
        assertEquals(4000, portal.stb.getDuration());
        portal.stb.seekTo(1000);
        Portal.idle(10);
        assertEquals("seeked", portal.lastEvent());
        // At least 1000, because playback goes on after the seek.
        assertTrue(portal.stb.getCurrentPosition() >= 1000);
        // 2000 ms later the position is near 3000, still before the 4000 end, so seeked is still
        // the last event; 1000 ms more passes the end.
        Portal.idle(2000);
        assertEquals("seeked", portal.lastEvent());
        Portal.idle(1000);
        assertEquals("ended", portal.lastEvent());
    }

    @Test
    public void exoPlaysTheClip() throws Exception {
        playsTheClip(EXO, ExoPlayer.class);
    }

    @Test
    public void exoGivesMinusOneForTheDurationOfALiveStream() throws Exception {
        // An empty .ts file gives a stream with no known length.
        File live = dir.newFile("live.ts");
        play(EXO, Uri.fromFile(live).toString(), "stream");
        Portal.idle(10);
        assertEquals("canplay", portal.lastEvent());
        assertEquals(-1, portal.stb.getDuration());
    }

    @Test
    public void ijkPlaysTheClipAndSwitchesAudio() throws Exception {
        playsTheClip(IJK, IJKPlayer.class);
        assertEquals(0, portal.stb.getCurrentAudioTrack());
        // For IJK the index passed in and the index read back differ: selecting 2 reads back as 1.
        portal.stb.selectAudioTrack(2);
        assertEquals(1, portal.stb.getCurrentAudioTrack());
    }

    @Test
    public void vlcPlaysTheClipAndSwitchesAudio() throws Exception {
        playsTheClip(VLC, VLCPlayer.class);
        // entry 0 of libVLC's list is "Disable"
        assertEquals(1, portal.stb.getCurrentAudioTrack());
        portal.stb.selectAudioTrack(2);
        assertEquals(2, portal.stb.getCurrentAudioTrack());
        // 7 is beyond the two tracks, and the reading falls back to 1.
        portal.stb.selectAudioTrack(7);
        assertEquals(1, portal.stb.getCurrentAudioTrack());
    }

    @Test
    public void vlcKeepsATrackNameWithoutLanguageAndReleasesItsPlayerOnStop() throws Exception {
        // With German as the device language, the player picks the de track, which reads as 2.
        Locale.setDefault(Locale.GERMAN);
        // The first track has no language, so its name appears as "Track 1".
        play(VLC, Uri.fromFile(Portal.playlist(dir.getRoot(), 4, null, "de")).toString(), "video");
        Portal.idle(10);
        assertEquals("Track 1,de", portal.stb.getAudioTracksLanguages());
        assertEquals(2, portal.stb.getCurrentAudioTrack());
        // The libVLC player is kept so the test can check it was released after stop.
        Object vlc = Portal.field(portal.player(), "_mp");
        portal.stb.stop();
        assertNull(Portal.field(portal.player(), "_mp"));
        assertNull("released", Portal.field(vlc, "listener"));
    }

    @Test
    public void missingSourceGivesErrorAndALiveStreamIsPlayedAgain() throws Exception {
        // Each engine in turn gets a file that does not exist, all in the same activity.
        for (int type : new int[]{EXO, IJK, VLC}) {
            String missing = Uri.fromFile(new File(dir.getRoot(), "missing" + type + ".ts")).toString();
            play(type, missing, "stream");
            Portal.idle(10);
            assertEquals("error", portal.lastEvent());
            // After the error, the page is sent a script that plays the same stream again within 3
            // s.
            assertTrue("type " + type, Portal.await(() -> String.valueOf(portal.lastScript())
                    .contains("stb.play('" + missing + "','stream')"), 3000));
        }
    }

    @Test
    public void theDeviceLanguagePicksTheAudioTrack() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        play(EXO, clip(), "video");
        Portal.idle(10);
        // Exo's chosen audio format carries the language it picked.
        assertEquals("de", ((SimpleExoPlayer) Portal.field(portal.player(), "_mp")).getAudioFormat().language);
        play(VLC, clip(), "video");
        Portal.idle(10);
        assertEquals(2, portal.stb.getCurrentAudioTrack());
    }

    @Test
    public void ijkPlaysAgainWhenTheNetworkIsGone() throws Exception {
        play(IJK, clip(), "video");
        Portal.idle(10);
        // While a network is present, no replay script has been sent.
        assertNull(portal.lastScript());
        ConnectivityManager cm = (ConnectivityManager) portal.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next IJK play ends in a replay script.
        shadowOf(cm).setActiveNetworkInfo(null);
        String url = clip();
        play(IJK, url, "video");
        Portal.idle(10);
        assertTrue(portal.lastScript().contains("stb.play('" + url + "','video')"));
    }
}
