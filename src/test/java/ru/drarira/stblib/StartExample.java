package ru.drarira.stblib;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The start example: mvn -B -q test -Dtest=StartExample -Dmedia=FILE_OR_URL -Dmime=MIME -Dplayer=N.
 * Starts MainActivity under Robolectric, does the page's part (the page load, stb.play) and prints
 * what the page would see.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        if (media == null) {
            System.out.println("usage: -Dmedia=<file or URL> -Dmime=<mime> -Dplayer=<PLAYER_TYPE index>");
            return;
        }
        Uri uri = media.contains("://") ? Uri.parse(media) : Uri.fromFile(new File(media).getAbsoluteFile());
        int player = Integer.getInteger("player", 0);
        // the host's part for Native and EXT: Robolectric's media stand-in plays it as 5 s
        if (player == 0 || player == 4)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        Portal.settings().edit().putInt("PLAYER_TYPE", player).commit();

        Portal portal = new Portal();
        System.out.println("portal: " + portal.lastUrl());
        portal.pageLoaded();
        portal.stb.play(uri.toString(), System.getProperty("mime", "video"));
        Object made = portal.player();
        System.out.println("player: " + (made == null ? "none (HTML5: the page plays it)" : made.getClass().getName()));
        String[] seen = {portal.lastUrl(), portal.lastScript()};
        Portal.await(() -> {
            if (!portal.lastUrl().equals(seen[0]) && portal.lastEvent() != null)
                System.out.println("stb_onEvent('" + portal.lastEvent() + "')");
            if (portal.lastScript() != null && !portal.lastScript().equals(seen[1]))
                System.out.println("page script: " + portal.lastScript());
            seen[0] = portal.lastUrl();
            seen[1] = portal.lastScript();
            return false;
        }, 6000);
        portal.close();
    }
}
