/*
 * Holds static update state: a preferences handle, a key name, a timer and two flags. Both methods
 * have empty bodies, so calling them returns at once without effect.
 */
package ru.drarira.stblib.Controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Timer;

public class Update {

    private static SharedPreferences mSettings;
    private static final String APP_PREFERENCES_APK_DOWNLOADED = "APK_DOWNLOADED";

    static Timer timer = new Timer();
    static boolean downloading_complete = true;
    static boolean drarira_end = false;

    public static void updateApplications(Context ctx, Activity act, ArrayList json){
    }

    public static void delete_apk(){
    }
}
