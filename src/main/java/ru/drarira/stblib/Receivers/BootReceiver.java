/*
 * Handles the boot-completed broadcast by reading the AUTOSTART flag from the private SETTINGS
 * preferences and, when it is true, launching MainActivity. Every step is logged, and any
 * exception is logged instead of thrown.
 */
package ru.drarira.stblib.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ru.drarira.stblib.Controller.Logs;
import ru.drarira.stblib.MainActivity;
import ru.drarira.stblib.R;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean logAnother = MainActivity.logAnother;
            String intentAction = intent.getAction();
            intentAction.getClass();
            Logs.consoleLog(logAnother, "BootReceiver: onReceive", intentAction);

            // The user's preferences are saved here
            SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            intentAction = intent.getAction();
            if (intentAction != null) {
                if (intentAction.equals("android.intent.action.BOOT_COMPLETED")) {
                    // A saved AUTOSTART value wins. Only when none is stored does the
                    // enable_auto_start resource decide, and it counts as true for "yes" in any
                    // letter case, e.g. "YES".
                    boolean autostart = settings.getBoolean("AUTOSTART",
                            context.getString(R.string.enable_auto_start).equalsIgnoreCase("yes"));
                    if (autostart) {
                        Intent main = new Intent(context, MainActivity.class);
                        // The receiver's context is not an Activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(main);
                    }

                }
            }
        } catch (Exception ex) {
            Logs.consoleLog(MainActivity.logAnother, "BootReceiver: onReceive", "Error: " + ex.getMessage());
        }
    }
}
