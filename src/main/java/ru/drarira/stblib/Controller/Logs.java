package ru.drarira.stblib.Controller;

import android.util.Log;

public class Logs {

    /**
     * Writes the message to the Android log when enabled is set; MainActivity's log flags are
     * passed here, and AppLogReader uploads that log.
     */
    public static void consoleLog(boolean enabled, String tag, String message) {
        if (enabled)
            Log.d(tag, String.valueOf(message));
    }
}
