package ru.drarira.stblib;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the launcher does and plays the page's part through its `stb` bridge. */
final class Portal {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;
    final MainActivity.Stb stb;

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
    }

    Portal() {
        // the app's statics outlive a test in Robolectric's sandbox
        MainActivity.restorePrefs = false;
        MainActivity.on_pause = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        stb = (MainActivity.Stb) shadowOf(webView).getJavascriptInterface("stb");
    }

    void pageLoaded() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl());
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The last stb_onEvent the page received, or null. */
    String lastEvent() {
        String url = lastUrl();
        String call = "javascript:stb_onEvent('";
        return url != null && url.startsWith(call) ? url.substring(call.length(), url.length() - 2) : null;
    }

    String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper, its clock keeping up with real time, until done holds; timers post to
     * it from their own threads.
     */
    static boolean await(BooleanSupplier done, long boundMs) throws InterruptedException {
        long end = System.nanoTime() + boundMs * 1_000_000;
        while (System.nanoTime() < end) {
            idle(20);
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    Object player() throws ReflectiveOperationException {
        return field(activity, "player");
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** An HLS playlist of the given length with one audio track per language (null: none named). */
    static File playlist(File dir, double seconds, String... languages) throws IOException {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (String language : languages)
            text.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",")
                    .append(language == null ? "" : "LANGUAGE=\"" + language + "\",").append("NAME=\"")
                    .append(language).append("\"\n");
        text.append("#EXTINF:").append(seconds / 2).append(",\nseg0.ts\n#EXTINF:").append(seconds / 2)
                .append(",\nseg1.ts\n#EXT-X-ENDLIST\n");
        File file = new File(dir, "clip.m3u8");
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    void close() {
        stb.release();
        AppLogReader.cancelTimer();
    }
}
