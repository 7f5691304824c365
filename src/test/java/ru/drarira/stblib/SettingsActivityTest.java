/*
 * Builds SettingsActivity under Robolectric as MainActivity's settings scene and drives its
 * preference fragment as a user would: picking list values, clicking buttons, pressing Back and
 * pausing. Each test then checks what was written to the SETTINGS preferences, the summaries
 * shown, the latest dialog from ShadowDialog, and the static MainActivity fields restorePrefs and
 * _scene that the screen sets when it is left. Every test starts from the state open() prepares.
 */
package ru.drarira.stblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as MainActivity's Menu key opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;
    private final SharedPreferences settings = Portal.settings();

    /**
     * MainActivity's static fields keep their values from earlier tests, so restorePrefs and
     * _scene are set before setup. The fragment can only be found after setup has taken the
     * activity through create, start and resume.
     */
    @Before
    public void open() {
        MainActivity.restorePrefs = false;
        MainActivity._scene = MainActivity.SceneW.Settings;
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.SettingsFrameLayout);
    }

    /**
     * The generic return type gives each caller the preference type it needs without a cast.
     * findPreference gives null for a key the screen does not show, and
     * theScreenShowsWhatTheBuildFlagsAllow relies on that.
     */
    private <T extends Preference> T pref(String key) {
        return fragment.findPreference(key);
    }

    /** What the list's dialog does when the user picks a value. */
    private void choose(String key, String value) {
        ListPreference list = pref(key);
        // setValue runs only if the change listener accepts the value, so a rejected choice leaves
        // the stored setting unchanged.
        if (list.callChangeListener(value)) list.setValue(value);
    }

    /**
     * The cast assumes the view exists, and a dialog without that id throws NullPointerException
     * here. Tests that expect a view to be absent call findViewById instead.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenShowsWhatTheBuildFlagsAllow() {
        assertNull(pref("UPDATE_CATEGORY"));
        assertNull(pref("RENDER_MODE_LIST"));
        assertNull(pref("CHECK_UPDATE_BUTTON"));
        assertNull(pref("VOLUME_CHECKBOX"));
        assertNull(pref("MULTI_PORTAL_URL_LIST"));
        assertNull(pref("ENABLE_APP_SETTINGS_PASSWORD"));
        assertNull(pref("DEBUG_MAC"));
        assertNotNull(pref("URL_PORTAL"));
        assertNotNull(pref("DEVICE_SETTINGS_BUTTON"));
        assertNotNull(pref("ENABLE_DEMO_MODE"));
        // Only the end of the summary is fixed: the build line, including its trailing space.
        assertTrue(pref("ALL_INFORMATION_BUTTON").getSummary().toString().endsWith("\nBuild: v1.246, stb, Exo, STB Multicast "));
        assertEquals("Address of the portal. Current: " + activity.getString(R.string.default_portal_url),
                pref("URL_PORTAL").getSummary().toString());
    }

    @Test
    public void choosingAPlayerOrDeviceStoresItsIndexAndShowsIt() {
        choose("PLAYER_TYPE_LIST", "VLC");
        // The list stores the chosen entry's index (VLC is 3) as an int in PLAYER_TYPE, while the
        // summary shows its text.
        assertEquals(3, settings.getInt("PLAYER_TYPE", -1));
        assertEquals("Video player. Current: VLC", pref("PLAYER_TYPE_LIST").getSummary().toString());
        choose("PLAYER_TYPE_LIST", "IJK");
        assertEquals("Video player. Current: IJK", pref("PLAYER_TYPE_LIST").getSummary().toString());
        choose("DEVICE_TYPE_LIST", "TV");
        assertEquals(1, settings.getInt("DEVICE_TYPE", -1));
        assertEquals("Kind of set-top box. Current: TV", pref("DEVICE_TYPE_LIST").getSummary().toString());
    }

    @Test
    public void backWithNoRestoresTheValueBeforeTheFirstChange() {
        choose("PLAYER_TYPE_LIST", "VLC");
        choose("PLAYER_TYPE_LIST", "EXT");
        SharedPreferences old = RuntimeEnvironment.getApplication().getSharedPreferences("OLD_SETTINGS", 0);
        // OLD_SETTINGS keeps the value from before the first change. After two choices,
        // PLAYER_TYPE there is still 0, not the VLC of the first choice.
        assertEquals(0, old.getInt("PLAYER_TYPE", -1));
        activity.onBackPressed();
        Dialog apply = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_dialog_apply_settings_title), text(apply, R.id.dialog_title));
        assertNull(apply.findViewById(R.id.dialog_message));
        // The apply dialog has a title but no message view. Its negative button copies the old
        // value back, sets restorePrefs, moves MainActivity to the Loading scene and finishes the
        // activity.
        apply.findViewById(R.id.negative_button).performClick();
        assertEquals(0, settings.getInt("PLAYER_TYPE", -1));
        assertTrue(MainActivity.restorePrefs);
        assertEquals(MainActivity.SceneW.Loading, MainActivity._scene);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNothingChangedLeavesAtOnce() {
        // With nothing changed no dialog appears, but leaving sets the same statics as answering
        // No.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.restorePrefs);
        assertEquals(MainActivity.SceneW.Loading, MainActivity._scene);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithoutBackRestores() {
        choose("DEVICE_TYPE_LIST", "Phone");
        // Pausing restores the old value without any dialog, but unlike Back it leaves
        // restorePrefs false.
        controller.pause();
        assertEquals(0, settings.getInt("DEVICE_TYPE", -1));
        assertFalse(MainActivity.restorePrefs);
    }

    @Test
    public void portalDefaultButtonPutsTheDefaultUrlBack() {
        // A non-default URL is stored first so that the button's effect can be seen.
        settings.edit().putString("URL_PORTAL", "http://other.example/").commit();
        pref("PORTAL_DEFAULT_BUTTON").performClick();
        assertEquals(activity.getString(R.string.default_portal_url), settings.getString("URL_PORTAL", null));
    }

    @Test
    public void allInformationListsTheSettingsAndTheBuild() {
        // The dialog's Web parameters line shows this static of MainActivity.
        MainActivity.parameters = "mac=00:1A:2B:3C:4D:5E";
        pref("ALL_INFORMATION_BUTTON").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String info = text(dialog, R.id.dialog_message);
        assertNull(dialog.findViewById(R.id.dialog_title));
        // The first lines come in a fixed order and show the defaults: Native player, freeze check
        // on, set-top box, start on boot.
        assertTrue(info, info.startsWith("Portal URL: " + activity.getString(R.string.default_portal_url)
                + "\nPlayer: Native\nFreeze check: true\nDevice type: Set-top box\nStart on boot: true\n"));
        assertTrue(info, info.contains("Web parameters: mac=00:1A:2B:3C:4D:5E\nAndroid: 35 ("));
        assertTrue(info, info.contains("\nBuild: v1.246, stb, Exo, STB Multicast \nDate: "));
    }

    @Test
    public void freezeCheckAndDemoModeExplainThemselves() {
        pref("CHECK_FREEZ").performClick(); // on by default: now off, no dialog
        assertFalse(settings.getBoolean("CHECK_FREEZ", true));
        assertNull(ShadowDialog.getLatestDialog());
        // Only turning the freeze check on shows a dialog, and its title is the preference's
        // title.
        pref("CHECK_FREEZ").performClick();
        assertTrue(settings.getBoolean("CHECK_FREEZ", false));
        assertEquals(activity.getString(R.string.enable_check_freez_pref_title), text(ShadowDialog.getLatestDialog(), R.id.dialog_title));

        // Turning demo mode on disables the player category and autostart, but the demo switch
        // itself stays enabled.
        pref("ENABLE_DEMO_MODE").performClick();
        assertTrue(settings.getBoolean("ENABLE_DEMO_MODE", false));
        assertEquals(activity.getString(R.string.enable_demo_mode_dialog_summary), text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        assertFalse(pref("PLAYER_CATEGORY").isEnabled());
        assertFalse(pref("AUTOSTART").isEnabled());
        assertTrue(pref("ENABLE_DEMO_MODE").isEnabled());
    }

    @Test
    public void autostartWithoutOverlayPermissionTurnsBackOff() {
        pref("AUTOSTART").performClick(); // on by default: now off
        // Turning autostart back on with no overlay permission granted stores false and shows the
        // permission dialog. That dialog's positive button opens the system overlay-permission
        // screen.
        pref("AUTOSTART").performClick();
        assertFalse(settings.getBoolean("AUTOSTART", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_dialog_title), text(dialog, R.id.dialog_title));
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deviceSettingsButtonOpensTheSystemSettings() {
        pref("DEVICE_SETTINGS_BUTTON").performClick();
        // The system settings screen is started for a result, so it shows up in
        // getNextStartedActivityForResult, not in getNextStartedActivity.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
