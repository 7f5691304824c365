/*
 * Runs BootReceiver directly with a boot broadcast and reads Robolectric's record of started
 * activities. The tests check that MainActivity starts in a new task when the saved AUTOSTART
 * setting allows it, or when nothing is saved and the build's default allows it, and that other
 * broadcasts start nothing.
 */
package ru.drarira.stblib.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.drarira.stblib.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null autostart leaves SETTINGS as it is, so the receiver's default decides; the result is
     * null when the receiver started no activity.
     */
    private Intent bootWith(Boolean autostart) {
        if (autostart != null)
            app.getSharedPreferences("SETTINGS", 0).edit().putBoolean("AUTOSTART", autostart).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootStartsMainActivityWhenAutostartIsOn() {
        Intent started = bootWith(true);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The mask tests only FLAG_ACTIVITY_NEW_TASK, whatever other flags are set; starting an
        // activity from a receiver's context needs that flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootStartsNothingWhenAutostartIsOff() {
        assertNull(bootWith(false));
    }

    @Test
    public void withNoSavedAutostartTheBuildFlagDecides() {
        // @string/enable_auto_start is "yes" in this build
        assertEquals(MainActivity.class.getName(), bootWith(null).getComponent().getClassName());
    }

    @Test
    public void otherBroadcastsStartNothing() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        new BootReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
