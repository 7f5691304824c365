/*
 * Hosts the settings screen and decides whether changes made there survive leaving it, using the
 * snapshot of earlier values in oldSettings and the live preferences in mSettings. Leaving by Back
 * with a non-empty snapshot asks whether to keep the changes, and answering No copies the snapshot
 * back. Leaving any other way (pause, stop, destroy without Back) restores the snapshot silently.
 * The snapshot is wiped once used, and _scene is set to Loading before the screen closes by Back.
 */
package ru.drarira.stblib;

import static ru.drarira.stblib.MainActivity._scene;
import static ru.drarira.stblib.SettingsFragment.mSettings;
import static ru.drarira.stblib.SettingsFragment.oldSettings;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import ru.drarira.stblib.Controller.Logs;
import ru.drarira.stblib.MainActivity.SceneW;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set only in onBackPressed and never reset, so after Back the lifecycle callbacks stop
     * restoring settings and the dialog's choice decides instead.
     */
    private boolean backPressed;

    public SettingsActivity() {
        backPressed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.SettingsFrameLayout, new SettingsFragment())
                .commit();
        // AppLogReader is handed this activity as its context here and again in onResume.
        AppLogReader.setContext(this);

    }

    @Override
    protected void onResume() {
        AppLogReader.setContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        Logs.consoleLog(MainActivity.logSettings, "SettingsActivity: onBackPressed", "Map=" + oldSettings.getAll() + ", " + "isEmpty=" + oldSettings.getAll().isEmpty());

        // Raised on every Back, whether or not a snapshot exists.
        MainActivity.restorePrefs = true;
        // An empty snapshot means nothing was recorded to undo, so the screen closes without
        // asking.
        if (!oldSettings.getAll().isEmpty()) {
            applySettings();
        } else {
            _scene = SceneW.Loading;
            super.onBackPressed();
        }
    }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            // Holding Back exits the whole app, not just this screen: API 21+ removes the task and
            // ends the process, API 16 to 20 finishes every activity of the affinity, and older
            // versions only end the process.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                    System.exit(0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    System.exit(0);
                }
                return true;
            }

            return super.onKeyLongPress(keyCode, event);
        }

    @Override
    protected void onStop() {
        Logs.consoleLog(MainActivity.logSettings, "SettingsActivity: onStop", "start");
        // Leaving without Back, such as going home or opening another app, counts as cancelling:
        // live values are reverted and the snapshot is dropped.
        if (!backPressed) {
            restoreSettings();
            clearOldSettings();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        Logs.consoleLog(MainActivity.logSettings, "SettingsActivity: onDestroy", "start");
        if (!backPressed) {
            restoreSettings();
        }
        // Cleared unconditionally so a stale snapshot cannot be reapplied on a later visit.
        clearOldSettings();

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        Logs.consoleLog(MainActivity.logSettings, "SettingsActivity: onPause", "start");
        if (!backPressed) {
            restoreSettings();
            clearOldSettings();
        }
        // After Back the snapshot stays for the apply dialog's No, until onDestroy.

        super.onPause();
    }

    private void applySettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.custom_alert_dialog, null);

        builder.setView(view);
        // Not cancelable, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        TextView header = view.findViewById(R.id.dialog_title);
        TextView bodyText = view.findViewById(R.id.dialog_message);
        Button button_Yes = view.findViewById(R.id.positive_button);
        Button button_No = view.findViewById(R.id.negative_button);

        ((ViewGroup) bodyText.getParent()).removeView(bodyText);

        header.setText(R.string.alert_dialog_apply_settings_title);
        button_Yes.setText(R.string.alert_dialog_yes);
        button_No.setText(R.string.alert_dialog_no);

        // No starts focused, so a stray OK press keeps the old values.
        button_No.requestFocus();

        button_Yes.setOnClickListener(v -> {
            _scene = SceneW.Loading;
            // Calling super skips this class's override, so the dialog is not shown a second time.
            SettingsActivity.super.onBackPressed();
            dialog.cancel();
        });
        button_No.setOnClickListener(v -> {
            // Reverts the live values; the snapshot itself is cleared later in onDestroy.
            restoreSettings();
            _scene = SceneW.Loading;
            SettingsActivity.super.onBackPressed();
            dialog.cancel();
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void restoreSettings() {
        Logs.consoleLog(MainActivity.logSettings, "SettingsActivity: restoreSettings", "start");

        // Only String, Integer and Boolean entries are copied back; entries of other types are
        // logged but left unchanged. The fallback values passed to the getters are never returned,
        // because every key comes from the snapshot itself.
        for (Map.Entry<String, ?> entry : oldSettings.getAll().entrySet()) {

            if (entry.getValue() instanceof String) {
                mSettings.edit().putString(entry.getKey(), oldSettings.getString(entry.getKey(), "default")).apply();
            } else if (entry.getValue() instanceof Integer) {
                mSettings.edit().putInt(entry.getKey(), oldSettings.getInt(entry.getKey(), 999)).apply();
            } else if (entry.getValue() instanceof Boolean) {
                mSettings.edit().putBoolean(entry.getKey(), oldSettings.getBoolean(entry.getKey(), false)).apply();
            }

            Logs.consoleLog(MainActivity.logSettings, "SettingsActivity: restoreSettings", entry.getKey() + " - " + entry.getValue());
        }
    }

    private void clearOldSettings() {
        // The snapshot preferences are emptied and written asynchronously.
        oldSettings.edit().clear().apply();
    }
}
