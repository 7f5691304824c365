package ru.drarira.stblib;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import standin.PlainMedia;

/**
 * The start example: mvn -B -q test -Dtest=StartExample -Dmedia=FILE_OR_URL -Dmime=MIME -Dplayer=N
 * [-Ddebug=true]. Starts MainActivity under Robolectric, does the page's part (the page load,
 * stb.play) and prints what the page would see and the dialogs the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        if (media == null) {
            System.out.println("usage: -Dmedia=<file or URL> -Dmime=<mime> -Dplayer=<PLAYER_TYPE index> [-Ddebug=true]");
            return;
        }
        Uri uri = media.contains("://") ? Uri.parse(media) : Uri.fromFile(new File(media).getAbsoluteFile());
        int player = Integer.getInteger("player", 0);
        // the host's part for Native and EXT: Robolectric's media stand-in plays the source as the
        // engine stand-ins read it, for the playlist's length or else 5 s
        Application app = RuntimeEnvironment.getApplication();
        if (player == 0 || player == 4) {
            DataSource source = DataSource.toDataSource(app, uri);
            PlainMedia plain = new PlainMedia(null, null);
            try {
                plain.open(app, uri, null);
                ShadowMediaPlayer.addMediaInfo(source,
                        new ShadowMediaPlayer.MediaInfo(plain.durationMs >= 0 ? (int) plain.durationMs : 5000, 0));
            } catch (IOException e) {
                ShadowMediaPlayer.addException(source, e);
            }
        }
        // as the settings screen's Debug switch does
        if (Boolean.getBoolean("debug"))
            Portal.settings().edit().putBoolean("ENABLE_DEBUG", true).commit();
        Portal.settings().edit().putInt("PLAYER_TYPE", player).commit();

        Portal portal = new Portal();
        System.out.println("portal: " + portal.lastUrl());
        portal.pageLoaded();
        String[] seen = {portal.lastUrl(), portal.lastScript()};
        portal.stb.play(uri.toString(), System.getProperty("mime", "video"));
        Object made = portal.player();
        System.out.println("player: " + (made == null ? "none (HTML5: the page plays it)" : made.getClass().getName()));
        Dialog[] shown = {null};
        Portal.await(() -> {
            if (!portal.lastUrl().equals(seen[0]) && portal.lastEvent() != null)
                System.out.println("stb_onEvent('" + portal.lastEvent() + "')");
            if (portal.lastScript() != null && !portal.lastScript().equals(seen[1]))
                System.out.println("page script: " + portal.lastScript());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown[0])
                System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.dialog_title)).getText() + "\n"
                        + ((TextView) dialog.findViewById(R.id.dialog_message)).getText());
            shown[0] = dialog;
            seen[0] = portal.lastUrl();
            seen[1] = portal.lastScript();
            return false;
        }, 6000);
        portal.close();
    }
}
