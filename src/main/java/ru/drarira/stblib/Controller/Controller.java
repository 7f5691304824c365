/*
 * Static helpers used by the player backends: a network check, a choice between a configured URL
 * and a fixed update URL, a playback restart that runs stb.play in the page's WebView, and a
 * freeze detector. checkFreez keeps its samples in the static lists timeList and freezList, so
 * every caller shares one history, and it calls reloadUrl when the position stops moving.
 */
package ru.drarira.stblib.Controller;

import static ru.drarira.stblib.Controller.Logs.consoleLog;
import static ru.drarira.stblib.MainActivity._mime;
import static ru.drarira.stblib.MainActivity.logAnother;
import static ru.drarira.stblib.MainActivity.logPlayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Controller {
    static List<Long> timeList = new ArrayList<>();
    /**
     * Positions at which a reload already fired; while stalls repeat at one position, each
     * lengthens the next window by 10 samples.
     */
    static List<Long> freezList = new ArrayList<>();
    static String videoDecoder = "", audioDecoder = "";

    public static boolean isNetworkAvailable(Context context) {
        boolean connection = false, connected = false, is_connect_to_interface = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                connection = netInfo.isConnectedOrConnecting();
                NetworkInfo[] netInfoAll = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfoAll)
                    if (ni.getState() == NetworkInfo.State.CONNECTED) connected = true;
                if (netInfo.isConnectedOrConnecting()){is_connect_to_interface=true;}
            }
        } catch (Exception e) {
            consoleLog(logAnother, "Controller: isNetworkAvailable",  "Error: " + e.getMessage() + ", connection: false");
        }
        // An active network that is connected or connecting, or any network in CONNECTED state,
        // counts as available; an exception leaves every flag false.
        connection = connection || connected || is_connect_to_interface;
        consoleLog(logAnother, "Controller: isNetworkAvailable", "connection = " + connection);
        return connection;
    }

    public static String checkReserveConfig(String conf, String home_url, String _message){
        String net_result = home_url;
        // If conf holds home_url the fixed update URL is returned; if it holds only that URL, an
        // error text is returned; otherwise home_url itself.
        if(conf.contains(home_url)) net_result = "http://update.example/android/app/";
        else if(conf.contains("http://update.example/android/app/")) net_result = "Error: " + _message;
        consoleLog(logAnother, "Controller: checkReserveConfig", "result = " + net_result);
        return net_result;
    }

    public static void reloadUrl(WebView wv, Uri dataSourceUri){
        consoleLog(logPlayer, "Controller: reloadUrl", "reloadUrl");
        // evaluateJavascript exists only from KitKat on, so older devices and null arguments make
        // this a silent no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(wv != null && dataSourceUri != null){
                String param = "javascript:(function() {" +
                        "stb.play('" + dataSourceUri + "','" + _mime + "');";
                param += "})()";
                wv.evaluateJavascript(param, null);
            }
        }
    }

    public static void checkFreez(long len_in_millisec, WebView wv, Uri dataSourceUri){
        int check_cnt = 10;
        if(freezList.size() == 10) freezList.clear();
        else if(freezList.size() !=0 && freezList.get(0) == len_in_millisec) check_cnt = (freezList.size() + 1) * 10;
        timeList.add(len_in_millisec);
        // A position of 0 never counts as a freeze; without a freeze the oldest samples are
        // dropped until 9 remain, giving a sliding window.
        if(timeList.size() >= check_cnt){
            if(Collections.frequency(timeList, timeList.get(0)) == timeList.size() && timeList.get(0) != 0){
                consoleLog(logPlayer, "Controller: checkFreez()", "reload");
                timeList.clear();
                reloadUrl(wv, dataSourceUri);
                if(freezList.size() !=0 && freezList.get(0) != len_in_millisec) freezList.clear();
                freezList.add(len_in_millisec);
            }else for(int i = timeList.size(); i > 9; i--) timeList.remove(0);
        }
    }

}
