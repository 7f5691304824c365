/*
 * Delivers a player event to the page in a WebView. run() maps the integer event code to a name
 * and loads a javascript: URL that calls stb_onEvent with it, or logs that the WebView was null.
 * checkDelay() is a separate static throttle for sleep and wakeup events, whose last accepted
 * times live in static fields shared by every instance.
 */
package ru.drarira.stblib.WebInteraction;

import android.webkit.WebView;

import java.util.Date;

import ru.drarira.stblib.Controller.Logs;
import ru.drarira.stblib.MainActivity;

// Поток для запуска эвентов.
// ev – код эвента.
// Отправляет строку с вызовом команды:
//          wv.loadUrl("javascript:stb_onEvent('ended')")
public class WebRunnable implements Runnable {
    /**
     * These codes are passed to the constructor and to checkDelay. Code 3 has no constant and,
     * like any unlisted code, becomes "unknown" in run().
     */
    public static final int EVENT_ENDED = 1;
    public static final int EVENT_SEEKED = 2;
    public static final int EVENT_CANPLAY = 4;
    public static final int EVENT_ERROR = 5;
    public static final int EVENT_SLEEP = 6;
    public static final int EVENT_WAKEUP = 7;
    private WebView wv;
    private int ev;
    /**
     * Millisecond timestamps of the last accepted sleep and wakeup events; 0 means none has been
     * accepted yet.
     */
    private static long timeEventSleep = 0;
    private static long timeEventWakeup = 0;

    public WebRunnable(WebView wv, int ev) {
        this.wv = wv;
        this.ev = ev;
    }

    @Override
    public void run() {
        String name = "";
        switch (ev) {
            case EVENT_ENDED:
                name = "ended";
                break;
            case EVENT_SEEKED:
                name = "seeked";
                break;
            case EVENT_CANPLAY:
                name = "canplay";
                break;
            case EVENT_ERROR:
                name = "error";
                break;
            case EVENT_SLEEP:
                name = "sleep";
                break;
            case EVENT_WAKEUP:
                name = "wakeup";
                break;
            // Unlisted codes still reach the page, as stb_onEvent('unknown').
            default:
                name = "unknown";

        }
        if (wv != null) {
            Logs.consoleLog(MainActivity.logAnother, "WebRunnable: run()", name);
            // The name goes inside single quotes, so code 2 yields stb_onEvent('seeked').
            wv.loadUrl("javascript:stb_onEvent('" + name + "')");
        } else
            Logs.consoleLog(MainActivity.logAnother, "WebRunnable: run()", "call not wv.loadUrl(javascript:stb_onEvent('"+name+"')) because WV is null");
    }

    /**
     * Returns true when the event may go out. Sleep and wakeup pass at most once per 10000 ms
     * each, and accepting one resets its timestamp; every other code always passes. Example: sleep
     * accepted at 50000, then asked again at 55000 gives a gap of 5000 < 10000, so false and the
     * stamp stays 50000. At 60000 the gap is 10000, so true.
     */
    public static boolean checkDelay(int ev) {
        boolean flag = false;
        long currentMillis = new Date().getTime();
        switch (ev) {
            case EVENT_SLEEP:
                Logs.consoleLog(MainActivity.logAnother, "WebRunnable: checkDelay()", "EVENT_SLEEP: currentMillis = " + currentMillis + ", timeEventSleep = " + timeEventSleep);
                // The first call of each kind is always accepted, whatever the clock reads.
                if (timeEventSleep == 0) {
                    timeEventSleep = new Date().getTime();
                    flag = true;
                } else if (currentMillis - timeEventSleep >= 10000) {
                    timeEventSleep = new Date().getTime();
                    flag = true;
                }
                break;
            case EVENT_WAKEUP:
                Logs.consoleLog(MainActivity.logAnother, "WebRunnable: checkDelay()", "EVENT_WAKEUP: currentMillis = " + currentMillis + ", timeEventWakeup = " + timeEventWakeup);
                if (timeEventWakeup == 0) {
                    timeEventWakeup = new Date().getTime();
                    flag = true;
                } else if (currentMillis - timeEventWakeup >= 10000) {
                    timeEventWakeup = new Date().getTime();
                    flag = true;
                }
                break;
            default:
                flag = true;
                break;
        }
        Logs.consoleLog(MainActivity.logAnother, "WebRunnable: checkDelay()", "result = " + flag);
        return flag;
    }
}
