/*
 * Collects this device's logcat output and a summary of its settings and POSTs them to a remote
 * HTTP endpoint, keyed by the HW setting, while debugging is enabled. Callers run setContext, then
 * createTimer, then startTimer. The timer task then ticks on the timer's own thread, first sending
 * an empty request, then a one-time info block, then on each later tick only the logcat lines
 * added since the previous tick. A failed first request or one of the codes 401, 404, 503 and 510
 * cancels the timer and shows a non-cancelable dialog on the main thread. All state is static and
 * shared by every caller.
 */
package ru.drarira.stblib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.drarira.stblib.Controller.Logs;

public class AppLogReader {

    private final String TAG = AppLogReader.class.getCanonicalName();
    /**
     * Must be set through setContext before the timer runs, because every string lookup and each
     * dialog reads it, and dialogs are built from it directly.
     */
    private static Context context;
    /**
     * Read from the HW setting in createTimer and used both as the log_id query value of every
     * request and in each dialog's MAC line. If HW is missing it becomes the decimal sum of
     * currentTimeMillis and nanoTime, so it differs on each createTimer call.
     */
    private static String currentMac = "";
    /**
     * Built by createTimer and scheduled by startTimer.
     */
    private static TimerTask task;
    private static Timer timer;
    /**
     * Holds the last text line of the previous logcat dump, and cleanLog cuts everything up to it
     * from the next dump. Its initial value is a sentinel meaning no dump has been taken yet, so
     * the first dump is sent whole.
     */
    private static String lastLineOldLog = "lastLineOldLog";
    /**
     * Cached info block. uploadInfo builds it only while it is empty, and createInfo always ends
     * it with a Date line, so it is built once per process and keeps the settings and date from
     * that moment.
     */
    private static String info = "";

    /**
     * logcat -d dumps the current buffer and exits, so this returns instead of streaming.
     */
    private static String getLog() {
        return terminalCommand("logcat -d");
    }

    /**
     * c must be non-null, since its class name is read for the log line.
     */
    public static void setContext(Context c) {
        Logs.consoleLog(MainActivity.logAnother, "AppLogReader: setActivity()", "set activity: " + c.getClass().getName());
        context = c;
    }

    public static void createTimer() {
        Logs.consoleLog(MainActivity.logAnother, "AppLogReader: createTimer()", "start create timer");
        currentMac = MainActivity.mSettings.getString("HW", String.valueOf(System.currentTimeMillis() + System.nanoTime()));

        // The old timer is cancelled before being replaced, so two tasks from this class never
        // upload at once.
        if (timer != null) {
            cancelTimer();
            timer = null;
        }

        timer = new Timer("LogcatTimer");
        // The flags and codes below live in each task instance, so every createTimer restarts the
        // sequence: empty request, then info, then logcat.
        task = new TimerTask() {
            boolean firstEmptyResponse = true;
            boolean firstInfoResponse = true;
            final Integer[] disconnectErrors = {401, 404, 503, 510};
            // 9999 is the starting value and also what the upload methods return when no response
            // code was read.
            int emptyResponseCode = 9999;
            int infoResponseCode = 9999;
            int logcatResponseCode = 9999;

            @Override
            public void run() {
               // The task idles unless debug is enabled and the scene is Web or Settings. Inside
               // this branch, being on the Web scene with debug off ends the schedule, while other
               // scenes just skip the tick, so the timer keeps polling until debug is turned on.
               if (!MainActivity.mSettings.getBoolean("ENABLE_DEBUG", false) || (!MainActivity._scene.equals(MainActivity.SceneW.Web) && !MainActivity._scene.equals(MainActivity.SceneW.Settings))) {
                    if (MainActivity._scene.equals(MainActivity.SceneW.Web)) {
                    Logs.consoleLog(MainActivity.logAnother, "AppLogReader: createTimer()", "Timer stop");
                    cancelTimer();
                }
                } else if (firstEmptyResponse) {
                   // The flag is cleared before the upload, so this request runs only once,
                   // whatever its result.
                   firstEmptyResponse = false;
                   emptyResponseCode = uploadEmpty();
                   // Any non-200 here stops the schedule. On 200 a success dialog is shown and the
                   // next tick moves on to the info stage.
                   if (emptyResponseCode != HttpURLConnection.HTTP_OK)  {
                       new Handler(Looper.getMainLooper())
                               .post(() -> {
                            // 9999 means the request failed before a code was read. Those paths
                            // already showed a dialog from uploadEmpty or getHttpURLConnection, so
                            // a second one is skipped.
                            if (emptyResponseCode != 9999)
                               showDialog(context.getApplicationContext().getString(R.string.error_log_reader_dialog_title), "", emptyResponseCode);
                        cancelTimer();
                       });
                   } else
                       new Handler(Looper.getMainLooper()).post(() -> showDialog(context.getString(R.string.success_log_reader_dialog_title), "", emptyResponseCode));
                } else if (emptyResponseCode == HttpURLConnection.HTTP_OK) {
                   if (firstInfoResponse) {
                       firstInfoResponse = false;
                       infoResponseCode = uploadInfo();
                       // Only the listed codes end the schedule. Any other non-200 code, including
                       // 9999, leaves later ticks matching no branch, so the timer keeps ticking
                       // without uploading.
                       if (Arrays.asList(disconnectErrors).contains(infoResponseCode)) {
                       // The dialog is posted again from inside this runnable, so it runs after
                       // the cancelTimer call below it.
                       new Handler(Looper.getMainLooper())
                               .post(() -> {
                           new Handler(Looper.getMainLooper())
                                   .post(() -> showDialog(context.getString(R.string.error_log_reader_dialog_title), "", infoResponseCode));
                           cancelTimer();
                       });
                   }
                   } else if (infoResponseCode == HttpURLConnection.HTTP_OK) {
                       // Runs on every tick once info got a 200, so logcat is polled for each
                       // tick. A 0 from an empty delta is not in the list and keeps the loop
                       // going.
                       logcatResponseCode = uploadLogcat();
                           if (Arrays.asList(disconnectErrors).contains(logcatResponseCode)) {
                               new Handler(Looper.getMainLooper())
                                       .post(() -> {
                                           new Handler(Looper.getMainLooper())
                                                   .post(() -> showDialog(context.getString(R.string.error_log_reader_dialog_title), "", logcatResponseCode));
                                           cancelTimer();
                                       });
                           }
                   }
                }
            }
        };
    }

    /**
     * Unknown codes fall into default, which shares case 0 and yields an empty string, so the
     * dialog then shows only the MAC and CODE lines.
     */
    private static String getMessageByCode(int code) {
        Logs.consoleLog(MainActivity.logAnother, "AppLogReader: getMessageByCode()", "code = " + code);
        switch (code) {
            default:
            case 0:
                return "";
            case 401:
                return context.getString(R.string.error_log_reader_dialog_summary_401);
            case 404:
                return context.getString(R.string.error_log_reader_dialog_summary_404);
            case 503:
                return context.getString(R.string.error_log_reader_dialog_summary_503);
            case 510:
                return context.getString(R.string.error_log_reader_dialog_summary_510);
        }
    }

    /**
     * timer is assigned only in createTimer, so that must run first. After cancelTimer a new
     * createTimer is also needed, because a cancelled java.util.Timer rejects further schedule
     * calls. Scheduling with a period is fixed-delay: each tick starts 200 ms after the previous
     * one began, and a slow upload pushes later ticks back.
     */
    public static void startTimer() {
        Logs.consoleLog(MainActivity.logAnother, "AppLogReader: startTimer()", "start timer");
        timer.schedule(task, 0, 200);
    }

    /**
     * Called both from the timer thread and from runnables posted to the main looper. The timer
     * field keeps pointing at the cancelled timer.
     */
    public static void cancelTimer() {
        Logs.consoleLog(MainActivity.logAnother, "AppLogReader: cancelTimer()", "cancel timer");
        timer.cancel();
    }

    /**
     * Sends only the lines that cleanLog reports as new. Returns 0 when there is nothing new,
     * otherwise the HTTP code, or 9999 when no code was read.
     */
    private static int uploadLogcat() {
        String log = cleanLog();
        int responseCode = 9999;

        if (!log.isEmpty()) {
            try {
                HttpURLConnection connection = getHttpURLConnection();
                if (connection != null) {
                    // Opening the output stream starts the request, and closing the writer ends
                    // the body before getResponseCode waits for the reply.
                    try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
                            writer.write(log);
                            writer.flush();
                        }
                    }
                    responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String response = getResponse(connection);

                        // Any body other than exactly "0", including an empty one from a failed
                        // read, clears the buffer. cleanLog then cannot find lastLineOldLog in the
                        // next dump and keeps all of it.
                        if (!response.equals("0")) {
                            // очистим логкат после успешной выгрузки
                            terminalCommand("logcat -c");
                        }
                    } else {
                        Logs.consoleLog(MainActivity.logAnother, "AppLogReader: uploadLogcat()", "Error: HTTP Response code - " + responseCode);
                    }
                    connection.disconnect();
                }
            } catch (Exception e) {
                // This runs on the timer thread, so showDialog re-posts itself to the main looper.
                showDialog(context.getString(R.string.error_log_reader_dialog_title), e.getMessage(), responseCode);
                Logs.consoleLog(MainActivity.logAnother, "AppLogReader: uploadLogcat()", "Upload file to server error: " + e.getMessage());
            }
        } else {
            responseCode = 0;
        }
        return responseCode;
    }

    /**
     * POSTs an empty body. Only its response code is used, so that run() can decide whether the
     * later stages go ahead, and a 200 body is read and then dropped.
     */
    private static int uploadEmpty() {
        int responseCode = 9999;
        try {
            HttpURLConnection connection = getHttpURLConnection();
            if (connection != null) {
                try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
                        writer.write("");
                        writer.flush();
                    }
                }
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    getResponse(connection);
                } else {
                    Logs.consoleLog(MainActivity.logAnother, "AppLogReader: uploadEmpty()", "Error: HTTP Response code - " + responseCode);
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            showDialog(context.getString(R.string.error_log_reader_dialog_title), e.getMessage(), responseCode);
            Logs.consoleLog(MainActivity.logAnother, "AppLogReader: uploadEmpty()", "Upload file to server error: " + e.getMessage());
        }
        return responseCode;
    }

    /**
     * Sends the cached info block under a header line. Returns the HTTP code, or 9999 if none was
     * read, and a 200 body is read and dropped.
     */
    private static int uploadInfo() {
        int responseCode = 9999;
        try {
            if (info.isEmpty()) {
                createInfo();
            }
            HttpURLConnection connection = getHttpURLConnection();
            if (connection != null) {
                try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
                        writer.write("--------- info\n" + info);
                        writer.flush();
                    }
                }
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    getResponse(connection);
                } else {
                    Logs.consoleLog(MainActivity.logAnother, "AppLogReader: uploadInfo()", "Error: HTTP Response code - " + responseCode);
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            showDialog(context.getString(R.string.error_log_reader_dialog_title), e.getMessage(), responseCode);
            Logs.consoleLog(MainActivity.logAnother, "AppLogReader: uploadInfo()", "Upload file to server error: " + e.getMessage());
        }
        return responseCode;
    }

    private static HttpURLConnection getHttpURLConnection() {
        HttpURLConnection connection = null;
        try {
            // Each call makes a new connection object. The network is only touched when the caller
            // opens the output stream or asks for the response code.
            URL url = new URL("http://logs.collector.example/?log_id=" + currentMac);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            // setDoOutput(true) is what lets callers write a request body.
            connection.setDoOutput(true);

            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        } catch (IOException e) {
            // The method then returns null, and callers skip the request, leaving their code at
            // 9999.
            showDialog(context.getString(R.string.error_log_reader_dialog_title), e.getMessage(), 0);
            Logs.consoleLog(MainActivity.logAnother, "AppLogReader: getHttpURLConnection()", "Error: " + e.getMessage());
        }
        return connection;
    }

    /**
     * Joins lines with no separator, so a body of "0\n" still equals "0" in uploadLogcat. On a
     * read error the text read so far is returned, which may be empty.
     */
    private static String getResponse(HttpURLConnection connection) {
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            Logs.consoleLog(MainActivity.logAnother, "AppLogReader: getResponse()", "Error: " + e.getMessage());
        }
        return String.valueOf(sb);
    }

    /**
     * Returns the new part of the current dump and records its last line for the next call.
     * Example: with "b" stored, the dump "a\nb\nc\nd\n" gives the list [a, b, c, d] and pos 1, so
     * two front removals leave "c\nd", and "d" is stored.
     */
    private static String cleanLog() {
        String tempLog;

        String log = getLog();

        if (!log.isEmpty()) {
            // On the first call the sentinel is still in place, so the whole dump is returned,
            // blank lines and trailing newline included.
            if (!lastLineOldLog.equals("lastLineOldLog")) {
                List<String> list = new ArrayList<>(Arrays.asList(log.split("\n")));
                // Blank lines are dropped before matching.
                list.removeAll(Arrays.asList("", null));

                // получим индекс последней строки старогого лога
                int pos = list.indexOf(lastLineOldLog);
                // удаляем строки до и включая последнюю строку старого лога
                for (int i = pos; i >= 0; i--) {
                    // pos + 1 removals from the front drop the matched line and everything before
                    // it. indexOf takes the first equal line, so if that text repeats, the cut
                    // stops at its earliest copy. If the line is absent, as after logcat -c, pos
                    // is -1 and nothing is removed.
                    list.remove(0);
                }

                if (!list.isEmpty()) {
                    // удаляем лишнюю строку
                    if (list.get(0).contains("beginning of main"))
                        list.remove(0);

                    tempLog = TextUtils.join("\n", list);
                } else
                    tempLog = "";

                // split drops trailing empty strings, so the line saved next is the final text
                // line even though terminalCommand ends every line with \n.
                log = tempLog;
            }
            // сохраним последнюю строку текущего лога
            if (!log.isEmpty())
            lastLineOldLog = log.split("\n")[log.split("\n").length - 1];
        }

        return log;
    }

    /**
     * Builds one "title: value" line for each setting key that exists, then the Android and Build
     * lines and the date. Absent keys leave empty strings, so they vanish from the result.
     */
    private static void createInfo() {
        String portalUrl = "";
        // With multi-portal enabled, the URL is read from "MULTI_PORTAL_URL" plus the default
        // index, so index 2 reads MULTI_PORTAL_URL2. Otherwise URL_PORTAL is used if present.
        if (context.getString(R.string.enable_multi_portal).equalsIgnoreCase("yes") && MainActivity.mSettings.contains("MULTI_PORTAL_DEFAULT"))
            portalUrl = context.getString(R.string.multiportal_url_pref_title) + ": " + MainActivity.mSettings.getString("MULTI_PORTAL_URL" + MainActivity.mSettings.getInt("MULTI_PORTAL_DEFAULT", 0), context.getString(R.string.default_portal_url)) + "\n";
        else if (MainActivity.mSettings.contains("URL_PORTAL"))
            portalUrl = context.getString(R.string.portal_url_pref_title) + ": " + MainActivity.mSettings.getString("URL_PORTAL", "undefined") + "\n";

        String playerType = "";
        if (MainActivity.mSettings.contains("PLAYER_TYPE_LIST"))
            playerType = context.getString(R.string.player_type_pref_title) + ": " + MainActivity.mSettings.getString("PLAYER_TYPE_LIST", "undefined") + "\n";

        String autoPlayer = "";
        if (MainActivity.mSettings.contains("AUTO_PLAYER"))
            autoPlayer = context.getString(R.string.auto_player_pref_title) + ": " + MainActivity.mSettings.getBoolean("AUTO_PLAYER", false) + "\n";

        String checkFreez = "";
        if (MainActivity.mSettings.contains("CHECK_FREEZ"))
            checkFreez = context.getString(R.string.check_freez_pref_title) + ": " + MainActivity.mSettings.getBoolean("CHECK_FREEZ", false) + "\n";

        String deviceType = "";
        if (MainActivity.mSettings.contains("DEVICE_TYPE_LIST"))
            deviceType = context.getString(R.string.device_type_pref_title) + ": " + MainActivity.mSettings.getString("DEVICE_TYPE_LIST", "undefined") + "\n";

        String autoStart = "";
        if (MainActivity.mSettings.contains("AUTOSTART"))
            autoStart = context.getString(R.string.autostart_pref_title) + ": " + MainActivity.mSettings.getBoolean("AUTOSTART", false) + "\n";

        String aresProxy = "";
        if (MainActivity.mSettings.contains("ENABLE_ARESPROXY"))
            aresProxy = context.getString(R.string.aresproxy_pref_title) + ": " + MainActivity.mSettings.getBoolean("ENABLE_ARESPROXY", false) + " (" + context.getString(R.string.aresproxy_version) + ")\n";

        // the password itself is never put into the uploaded log
        String appSettingsPassword = "";
        if (MainActivity.mSettings.contains("ENABLE_APP_SETTINGS_PASSWORD"))
            appSettingsPassword = context.getString(R.string.app_settings_password_pref_title) + ": " + MainActivity.mSettings.getBoolean("ENABLE_APP_SETTINGS_PASSWORD", false) + " (***)\n";

        String demoMode = "";
        if (MainActivity.mSettings.contains("ENABLE_DEMO_MODE"))
            demoMode = context.getString(R.string.enable_demo_mode_pref_title) + ": " + MainActivity.mSettings.getBoolean("ENABLE_DEMO_MODE", false) + "\n";

        String version;
        try {
            version = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The unchecked rethrow is caught by uploadInfo's catch of Exception, which shows the
            // error dialog.
            throw new RuntimeException(e);
        }

        String build = version;

        // "auto" is tested before the launcher flag. Example: interface_type "STB",
        // apk_type_launcher "no" and player_type "P" give "v<versionName>, stb, P, STB Multicast
        // ", which the next lines prefix with the Android line and "Build: ".
        if (context.getString(R.string.interface_type).equals("auto")) {
            build += ", market" + ", ";
        } else if (context.getString(R.string.apk_type_launcher).equalsIgnoreCase("no")) {
            build += ", stb" + ", ";
        } else {
            build += ", launcher" + ", ";
        }

        build += context.getString(R.string.player_type);

        build += ", " + context.getString(R.string.interface_type) + " ";

        if (context.getString(R.string.interface_type).equals("STB")) {
            build += "Multicast ";
        }

        String systemVersion = "Android: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")\n";
        build = systemVersion + "Build: " + build + "\n";
        // The date uses dd-MM-yyyy in the default locale, and the block has no trailing newline.
        info = portalUrl + playerType + autoPlayer + checkFreez + deviceType + autoStart + aresProxy + appSettingsPassword + demoMode + build + "Date: " + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

    }

    /**
     * Runs a command and returns its standard output, each line followed by \n. On any error it
     * returns what was read so far, possibly nothing. Standard error is not read.
     */
    private static String terminalCommand(String command) {
        StringBuilder result = new StringBuilder();
        // Above API 15 the call blocks until the command ends. On API 15 and lower it runs on one
        // worker thread with a 5-second limit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                Process process = Runtime.getRuntime().exec(command);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                        result.append("\n");
                    }
                process.waitFor();
                } finally {
                    process.destroy();
                }
            } catch (IOException e) {
                Logs.consoleLog(MainActivity.logAnother, "AppLogReader: terminalCommand()", "Can't execute: " + command + "\nError0: " + e);
            } catch (InterruptedException e) {
                Logs.consoleLog(MainActivity.logAnother, "AppLogReader: terminalCommand()", "Can't execute: " + command + "\nError1: " + e);
            }
        } else {
            try {
                // The worker appends to result directly, so a timed-out call still returns the
                // lines read before the deadline.
                Callable<Integer> callable = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                      Process process = Runtime.getRuntime().exec(command);
                      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                      String line;


                          while ((line = reader.readLine()) != null) {
                             result.append(line).append("\n");
                          }

                        process.waitFor();
                        return process.exitValue();
                      } finally {
                          process.destroy();
                      }
                    }
                };

                ExecutorService executor = Executors.newSingleThreadExecutor();
                Future<Integer> future = executor.submit(callable);
                // the thread ends with the command
                executor.shutdown();
                int res;

                try {
                    // An ExecutionException from the command lands in the generic catch below. A
                    // timeout cancels the worker with an interrupt and logs -1 as the result.
                    res = future.get(5000, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    future.cancel(true);
                    res = -1;
                    Logs.consoleLog(MainActivity.logAnother, "AppLogReader: terminalCommand()", "Can't execute: " + command + "; res: |" + res + "|;" + "\nError3: " + e);
                }

                Logs.consoleLog(MainActivity.logAnother, "AppLogReader: terminalCommand()", "execution res: |" + res + "|; error: ");

            } catch (InterruptedException e) {
                Logs.consoleLog(MainActivity.logAnother, "AppLogReader: terminalCommand()", "Can't execute: " + command + "\nError2: " + e);
            } catch (Exception e) {
                Logs.consoleLog(MainActivity.logAnother, "AppLogReader: terminalCommand()", "Can't execute: " + command + "\nError3: " + e);
            }
        }
        return String.valueOf(result);
    }

    private static void showDialog(String title, String message, int code) {
            // dialogs can only be built on the main thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // message is reassigned further down, so the lambda needs this final copy.
                final String pendingMessage = message;
                new Handler(Looper.getMainLooper()).post(() -> showDialog(title, pendingMessage, code));
                return;
            }

            // Example: code 404 with a null message shows the 404 summary string, while code 9999
            // maps to an empty message.
            if (message == null || message.isEmpty())
                message = getMessageByCode(code);

            Logs.consoleLog(MainActivity.logAnother, "AppLogReader: showDialog()", "title: " + title + ", " + "message: " + message + ", responseCode: " + code);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
            builder.setView(layout);
            // Not cancelable, so the positive button is the only way to close the dialog.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();

            TextView dialogTitle = layout.findViewById(R.id.dialog_title);
            TextView dialogMessage = layout.findViewById(R.id.dialog_message);
            Button positiveButton = layout.findViewById(R.id.positive_button);
            Button negativeButton = layout.findViewById(R.id.negative_button);

            // remove negative button
            ((ViewGroup) negativeButton.getParent()).removeView(negativeButton);

            // set title and message
            dialogTitle.setText(title);

            // Example body: "MAC: <currentMac>\nCODE: 404\nMESSAGE: <text>". With an empty message
            // only the first two lines appear.
            if (!message.isEmpty())
            message = "\nMESSAGE: " + message;
            dialogMessage.setText("MAC: " + currentMac + "\nCODE: " + code + message);

            // positive button
            positiveButton.setText(R.string.permission_dialog_okay);
            // Focus goes to the only button left, so it can be pressed without moving focus.
            positiveButton.requestFocus();
            positiveButton.setOnClickListener(v -> dialog.cancel());

            dialog.show();
    }

}
