/*
 * Checks the log upload that the AppLogReader timer makes once MainActivity has loaded its page.
 * Every HTTP request goes through a local collector, set as the proxy through the http.proxyHost
 * and http.proxyPort system properties. Each test stores HW and ENABLE_DEBUG, starts a Portal and
 * marks its page loaded, then waits on the collector or on the dialog the reader shows. The cases
 * are code 200 on success, 404 for an unknown device id, 9999 with the exception text when nothing
 * listens, and no post at all with debug off.
 */
package ru.drarira.stblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LogCollector;

/** The debug log upload of MainActivity's AppLogReader timer, against the log collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppLogReaderTest {
    /**
     * The collector files uploaded logs under this device id.
     */
    private static final String HW = "00:1A:2B:3C:4D:5E";
    private LogCollector collector;
    private Portal portal;

    @Before
    public void pointTheAppAtTheCollector() throws Exception {
        // Port 0 lets the collector take a free port, which port() reads back.
        collector = LogCollector.start(0);
        // The proxy is set before the activity starts, so the first upload already goes to the
        // collector.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(collector.port()));
    }

    @After
    public void close() {
        if (portal != null) portal.close();
        collector.stop();
        // Cleared so the proxy does not carry over into other tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void startOnTheWebScene(String hw, boolean debug) {
        // commit writes the values before returning, so MainActivity's onCreate already sees them.
        Portal.settings().edit().putString("HW", hw).putBoolean("ENABLE_DEBUG", debug).commit();
        portal = new Portal();
        portal.pageLoaded();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean timerRuns() {
        // A live thread named LogcatTimer means the reader's timer is still running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("LogcatTimer") && t.isAlive());
    }

    @Test
    public void uploadsAnEmptyPostThenTheInfoUnderTheDeviceId() throws Exception {
        startOnTheWebScene(HW, true);
        // String.valueOf turns a log that has not arrived yet into "null", so the check fails
        // until the first upload lands.
        assertTrue(Portal.await(() -> String.valueOf(collector.log(HW)).startsWith("--------- info\n"), 5000));
        assertTrue(collector.log(HW).contains("Build: v1.246, stb, Exo, STB Multicast"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(portal.activity.getString(R.string.success_log_reader_dialog_title), text(dialog, R.id.dialog_title));
        assertEquals("MAC: " + HW + "\nCODE: 200", text(dialog, R.id.dialog_message));
    }

    @Test
    public void anUnknownDeviceGets404AndTheUploadStops() throws Exception {
        // An empty HW is sent as the device id, which the collector answers with 404.
        startOnTheWebScene("", true);
        assertTrue(Portal.await(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(portal.activity.getString(R.string.error_log_reader_dialog_title), text(dialog, R.id.dialog_title));
        assertEquals("MAC: \nCODE: 404\nMESSAGE: " + portal.activity.getString(R.string.error_log_reader_dialog_summary_404),
                text(dialog, R.id.dialog_message));
        assertTrue(Portal.await(() -> !timerRuns(), 2000));
    }

    @Test
    public void noServerShowsTheConnectionError() throws Exception {
        // The collector is stopped before the start, so the connection is refused.
        collector.stop();
        startOnTheWebScene(HW, true);
        assertTrue(Portal.await(() -> ShadowDialog.getLatestDialog() != null, 5000));
        String message = text(ShadowDialog.getLatestDialog(), R.id.dialog_message);
        assertTrue(message, message.startsWith("MAC: " + HW + "\nCODE: 9999\nMESSAGE: Connection refused"));
    }

    @Test
    public void withDebugOffNothingIsPostedAndTheTimerStops() throws Exception {
        startOnTheWebScene(HW, false);
        assertTrue(Portal.await(() -> !timerRuns(), 2000));
        // Debug is switched on only after the timer has died; no upload in the next second shows
        // the timer does not restart by itself.
        Portal.settings().edit().putBoolean("ENABLE_DEBUG", true).commit();
        assertFalse(Portal.await(() -> collector.log(HW) != null, 1000));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
