/*
 * Shows and edits the app's settings screen, stored in the shared preferences file named SETTINGS,
 * and keeps a second file, OLD_SETTINGS, holding the value each setting had before its first
 * change. Creation runs in a fixed order. initDataPrefs turns stored integer indexes into the
 * strings the list preferences bind to, then the screen is inflated, and onCreateView wires click
 * handlers, prunes and relabels the screen through changePrefs, and attaches a change recorder to
 * each setting in the categories after the first screen item. While the fragment is resumed, a
 * shared-preferences listener maps list choices back into integer keys and refreshes summaries.
 * Several buttons open dialogs built from one custom layout with its negative button removed.
 */
package ru.drarira.stblib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import ru.drarira.stblib.Controller.Logs;

public class SettingsFragment extends PreferenceFragmentCompat{

    /**
     * Handle to the SETTINGS file, assigned in onCreatePreferences; it is static, so it stays
     * shared with other classes after this fragment is gone, and it is null until the first
     * onCreatePreferences runs.
     */
    public static SharedPreferences mSettings;
    /**
     * Handle to the OLD_SETTINGS file; a key is written here at most once, by the change recorder
     * in onCreateView, so it keeps the value from before the first edit.
     */
    public static SharedPreferences oldSettings;
    /**
     * Held in a field so the same instance can be registered in onResume and unregistered in
     * onPause; it only fires for writes made while the fragment is resumed.
     */
    SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: OnSharedPreferenceChangeListener",
                    "key=" + key);
            // Only list and text preferences carry a current-value suffix in their summary, so
            // switches skip this step.
            if ((findPreference(key) instanceof ListPreference) ||
                    (findPreference(key) instanceof EditTextPreference)) {
                updatePrefSummary(key);
            }
            // The list preferences store display strings, while other code reads the integer keys,
            // so each list change is turned back into its position in the matching resource array.
            switch (key){
                case "PLAYER_TYPE_LIST":
                    // The arirang package binds the player list to a different array in
                    // changePrefs, so the lookup must use that same array or the position would
                    // not match.
                    if(requireActivity().getApplicationContext().getPackageName().equals(getString(R.string.package_name_arirang))){
                        // indexOf returns the position of the chosen string; for example, choosing
                        // the third name stores 2 under PLAYER_TYPE, and a string not in the array
                        // gives -1.
                        mSettings.edit().putInt("PLAYER_TYPE", Arrays.asList(getResources().getStringArray(R.array.arirang_player_names))
                                .indexOf(((ListPreference) findPreference("PLAYER_TYPE_LIST")).getValue())).apply();
                    } else {
                        mSettings.edit().putInt("PLAYER_TYPE", Arrays.asList(getResources().getStringArray(R.array.player_names))
                                .indexOf(((ListPreference) findPreference("PLAYER_TYPE_LIST")).getValue())).apply();
                    }
                    break;
                case "DEVICE_TYPE_LIST":
                    // Same mapping for the device list; initDataPrefs reads DEVICE_TYPE back as an
                    // index into device_types on the next visit.
                    mSettings.edit().putInt("DEVICE_TYPE", Arrays.asList(getResources().getStringArray(R.array.device_types))
                            .indexOf(((ListPreference) findPreference("DEVICE_TYPE_LIST")).getValue())).apply();
                    break;
                case "MULTI_PORTAL_URL_LIST":
                    // The entry values here are portal URLs, so findIndexOfValue gives the first
                    // entry with the chosen URL; if two portals share a URL, the lower index is
                    // stored.
                    mSettings.edit().putInt("MULTI_PORTAL_DEFAULT", ((ListPreference) findPreference("MULTI_PORTAL_URL_LIST"))
                            .findIndexOfValue(((ListPreference) findPreference("MULTI_PORTAL_URL_LIST")).getValue())).apply();
                    break;
                case "AUTOSTART":
                    Logs.consoleLog(MainActivity.logAnother, "SettingsFragment: OnSharedPreferenceChangeListener",
                            "APP_PREFERENCES_AUTOSTART start");
                    // Checked only when the switch is now on and the API level is above Android 9,
                    // where starting from the background needs the draw-over-other-apps
                    // permission.
                    if(((SwitchPreference) findPreference(key)).isChecked() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        Logs.consoleLog(MainActivity.logAnother, "SettingsFragment: OnSharedPreferenceChangeListener",
                                "APP_PREFERENCES_AUTOSTART start checkPermission " + Settings.canDrawOverlays(requireContext()));
                        // Without the permission, the switch is turned off again. That write fires
                        // this listener once more for AUTOSTART, but the switch then reads
                        // unchecked, so the nested call does nothing.
                        if (!Settings.canDrawOverlays(requireContext())) {
                            ((SwitchPreference) findPreference(key)).setChecked(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            LayoutInflater inflater = LayoutInflater.from(requireContext());
                            View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
                            builder.setView(dialogView);
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            TextView titleTextView = dialogView.findViewById(R.id.dialog_title);
                            TextView messageTextView = dialogView.findViewById(R.id.dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.positive_button);
                            // The dialog has one button, so the negative button is taken out of
                            // its parent layout; setCancelable(false) means only that button
                            // closes it.
                            Button negativeButton = dialogView.findViewById(R.id.negative_button);
                            ((ViewGroup) negativeButton.getParent()).removeView(negativeButton);
                            titleTextView.setText(R.string.permission_dialog_title);
                            messageTextView.setText(R.string.permission_dialog_system_aler_window);
                            positiveButton.setText(R.string.permission_dialog_okay);
                            positiveButton.requestFocus();
                            // Opens the system overlay-permission screen and closes the dialog;
                            // the switch stays off, so the user must turn it on again once the
                            // permission is granted.
                            positiveButton.setOnClickListener(view -> {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                startActivity(intent);
                                dialog.cancel();
                            });
                            // Showing is posted to the UI thread, so the dialog appears even if
                            // the preference write came from another thread.
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.show();
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Restores the portal choice. In multi-portal mode it puts back the index recorded in
     * OLD_SETTINGS; in single-URL mode it writes the default URL resource into URL_PORTAL.
     */
    Preference.OnPreferenceClickListener resetUrlPortalListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            if(getString(R.string.enable_multi_portal).equalsIgnoreCase("yes")){
                // OLD_SETTINGS holds the index from before the first change. If it is absent, the
                // current MULTI_PORTAL_DEFAULT is reapplied, which reselects the current entry. If
                // neither key exists, nothing changes.
                if(oldSettings.contains("MULTI_PORTAL_DEFAULT")){
                    ((ListPreference) findPreference("MULTI_PORTAL_URL_LIST")).setValueIndex(
                            oldSettings.getInt("MULTI_PORTAL_DEFAULT", 0));
                } else if(mSettings.contains("MULTI_PORTAL_DEFAULT")){
                    ((ListPreference) findPreference("MULTI_PORTAL_URL_LIST")).setValueIndex(
                            mSettings.getInt("MULTI_PORTAL_DEFAULT", 0));
                }
            } else {
                // This branch relies on changePrefs having kept URL_PORTAL on screen, which it
                // does when multi-portal mode is off and portal editing is on.
                EditTextPreference portalUrlPref = findPreference("URL_PORTAL");
                portalUrlPref.setText(getString(R.string.default_portal_url));
            }
            // Returning false lets the framework continue its normal click handling after this
            // reset.
            return false;
        }
    };
    Preference.OnPreferenceClickListener updateMultiPortalListListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            updateMultiportalList();
            return false;
        }
    };
    /**
     * Opens the system settings screen. A failure to start it, for example on a device with no
     * handler for that action, is only logged.
     */
    Preference.OnPreferenceClickListener openDeviceSettingsListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            try{
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            } catch (Exception e){
                Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: openDeviceSettings",
                        "Error: " + e.getMessage());
            }
            return false;
        }
    };
    /**
     * Only logs the click; the button is removed from the screen in changePrefs right after this
     * handler is attached.
     */
    Preference.OnPreferenceClickListener checkUpdateListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: checkUpdate",
                    "start");
            return false;
        }
    };
    /**
     * Same action as openDeviceSettingsListener, logging under the same tag on failure.
     */
    Preference.OnPreferenceClickListener changePasswordListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            try{
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            } catch (Exception e){
                Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: openDeviceSettings",
                        "Error: " + e.getMessage());
            }
            return false;
        }
    };

    /**
     * On each click of the demo-mode switch, shows an informational dialog whose only button
     * closes it, whether the switch was turned on or off.
     */
    Preference.OnPreferenceClickListener switchDemoMode = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
            builder.setView(dialogView);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            TextView titleTextView = dialogView.findViewById(R.id.dialog_title);
            TextView messageTextView = dialogView.findViewById(R.id.dialog_message);
            Button positiveButton = dialogView.findViewById(R.id.positive_button);
            Button negativeButton = dialogView.findViewById(R.id.negative_button);
            ((ViewGroup) negativeButton.getParent()).removeView(negativeButton);
            titleTextView.setText(R.string.enable_demo_mode_pref_title);
            messageTextView.setText(R.string.enable_demo_mode_dialog_summary);
            positiveButton.setText(R.string.permission_dialog_okay);
            positiveButton.requestFocus();
            positiveButton.setOnClickListener(view -> {
                dialog.cancel();
            });
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
            // The framework skips click handling for a disabled preference, so by the time this
            // runs, this returns true and stops any further click handling for the switch.
            return preference.isEnabled();
        }
    };
    /**
     * Shows a notice when the freeze check ends up on; androidx toggles a switch before calling
     * its click listener, so the stored value read here is already the new one.
     */
    Preference.OnPreferenceClickListener switchCheckFreez = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            // Reads the switch's own key from SETTINGS with false as default, so turning it off
            // shows nothing.
            if(mSettings.getBoolean(preference.getKey(), false)){
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                LayoutInflater inflater = LayoutInflater.from(requireContext());
                View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                TextView titleTextView = dialogView.findViewById(R.id.dialog_title);
                TextView messageTextView = dialogView.findViewById(R.id.dialog_message);
                Button positiveButton = dialogView.findViewById(R.id.positive_button);
                Button negativeButton = dialogView.findViewById(R.id.negative_button);
                ((ViewGroup) negativeButton.getParent()).removeView(negativeButton);
                titleTextView.setText(R.string.enable_check_freez_pref_title);
                messageTextView.setText(R.string.enable_check_freez_dialog_summary);
                positiveButton.setText(R.string.permission_dialog_okay);
                positiveButton.requestFocus();
                positiveButton.setOnClickListener(view -> {
                    dialog.cancel();
                });
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }
            // As with the demo-mode switch, returning true here ends further click handling for
            // the preference.
            return preference.isEnabled();
        }
    };

    /**
     * Builds a plain-text report of the stored settings plus environment details and shows it in a
     * full-width dialog with one closing button.
     */
    Preference.OnPreferenceClickListener openAllInformationListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(@NonNull Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            LayoutInflater inflater = LayoutInflater.from(requireContext());
                View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                TextView titleTextView = dialogView.findViewById(R.id.dialog_title);
                TextView messageTextView = dialogView.findViewById(R.id.dialog_message);
                Button positiveButton = dialogView.findViewById(R.id.positive_button);
                Button negativeButton = dialogView.findViewById(R.id.negative_button);
                // Each block below adds one "title: value" line only if the key exists in
                // SETTINGS, so settings never written are left out rather than shown with a
                // default.
                String info = "";
                if(getString(R.string.enable_multi_portal).equalsIgnoreCase("yes")
                        && mSettings.contains("MULTI_PORTAL_DEFAULT")){
                        // The URL key is "MULTI_PORTAL_URL" plus the stored index that the list
                        // keeps in step, so index 2 reads "MULTI_PORTAL_URL2". The list itself is
                        // gone when portal editing is off.
                        info += getString(R.string.multiportal_url_pref_title) + ": "
                                + mSettings.getString("MULTI_PORTAL_URL"
                                + mSettings.getInt("MULTI_PORTAL_DEFAULT", 0),
                                "undefined")
                                + "\n";
                } else if(mSettings.contains("URL_PORTAL")){
                        // Used when multi-portal mode is off or no portal index has been stored
                        // yet, provided a single URL was saved.
                        info += getString(R.string.portal_url_pref_title) + ": "
                                + mSettings.getString("URL_PORTAL", "undefined")
                                + "\n";
                }
                if(mSettings.contains("PLAYER_TYPE_LIST")){
                            info += getString(R.string.player_type_pref_title) + ": "
                                    + mSettings.getString("PLAYER_TYPE_LIST", "undefined")
                                    + "\n";
                        }
                if(mSettings.contains("AUTO_PLAYER")){
                    info += getString(R.string.auto_player_pref_title) + ": "
                            + mSettings.getBoolean("AUTO_PLAYER", false)
                            + "\n";
                }
                if(mSettings.contains("CHECK_FREEZ")){
                    info += getString(R.string.check_freez_pref_title) + ": "
                            + mSettings.getBoolean("CHECK_FREEZ", false)
                            + "\n";
                }
                if(mSettings.contains("DEVICE_TYPE_LIST")){
                    info += getString(R.string.device_type_pref_title) + ": "
                            + mSettings.getString("DEVICE_TYPE_LIST", "undefined")
                            + "\n";
                }
                if(mSettings.contains("AUTOSTART")){
                    info += getString(R.string.autostart_pref_title) + ": "
                            + mSettings.getBoolean("AUTOSTART", false)
                            + "\n";
                }
                // Adds the version string resource in brackets after the on or off state.
                if(mSettings.contains("ENABLE_ARESPROXY")){
                    info += getString(R.string.aresproxy_pref_title) + ": "
                            + mSettings.getBoolean("ENABLE_ARESPROXY", false)
                            + " (" + getString(R.string.aresproxy_version) + ")"
                            + "\n";
                }
            // Shows the switch state followed, in brackets, by the stored password string, or the
            // built-in fallback if none is stored.
            if(mSettings.contains("ENABLE_APP_SETTINGS_PASSWORD")){
                info += getString(R.string.app_settings_password_pref_title) + ": "
                        + mSettings.getBoolean("ENABLE_APP_SETTINGS_PASSWORD", false)
                        + " (" + mSettings.getString("APP_SETTINGS_PASSWORD", "1412") + ")"
                        + "\n";
            }
                if(mSettings.contains("ENABLE_DEBUG")){
                    info += getString(R.string.enable_debug_pref_title) + ": "
                            + mSettings.getBoolean("ENABLE_DEBUG", false)
                            + "\n";
                }
                // Left out when the build removes demo mode from the screen, matching changePrefs,
                // which also forces that key to false.
                if(mSettings.contains("ENABLE_DEMO_MODE") &&
                        !getString(R.string.remove_demo_mode_from_settings).equals("yes")){
                    info += getString(R.string.enable_demo_mode_pref_title) + ": "
                            + mSettings.getBoolean("ENABLE_DEMO_MODE", false)
                            + "\n";
                }
                // These lines are always added, even when no setting has been stored.
                info += "Web parameters: " + MainActivity.parameters + "\n";
                info += "Android: " + Build.VERSION.SDK_INT + " ("
                        + Build.VERSION.RELEASE + ")\n";
                info += getBuildInfo() + "\n";
                // Today's date in day-month-year order, for example 05-03-2024, formatted with the
                // device's default locale.
                info += "Date: " + new SimpleDateFormat("dd-MM-yyyy",
                        Locale.getDefault()).format(new Date());

                ((ViewGroup) negativeButton.getParent()).removeView(negativeButton);
                ((ViewGroup) titleTextView.getParent()).removeView(titleTextView);
                // With the title and negative button removed, the dialog shows only this text and
                // one button labelled with the apply string.
                messageTextView.setText(info);
                positiveButton.setText(getString(R.string.alert_dialog_apply));
                positiveButton.requestFocus();
                positiveButton.setOnClickListener(view -> {
                    dialog.cancel();
                });
                // The window size is set once the dialog is showing, making it as wide as the
                // screen and as tall as its text.
                dialog.setOnShowListener(dialogInterface -> {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
            dialog.show();
            // Returning false lets the framework continue normal click handling for this button.
            return false;
        }
    };

    /**
     * Opens both preference files before anything else, because initDataPrefs and every listener
     * read the static handles.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        mSettings = requireContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        oldSettings = requireContext().getSharedPreferences("OLD_SETTINGS", Context.MODE_PRIVATE);
        // Must run before setPreferencesFromResource, so the list preferences load the string
        // values written here instead of stale or missing ones.
        initDataPrefs();
        // Makes the preference widgets read and write the same SETTINGS file that mSettings points
        // to, so both views of the data stay in step.
        getPreferenceManager().setSharedPreferencesName("SETTINGS");
        setPreferencesFromResource(R.xml.settings_screen, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Paints the list background with the white color resource.
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Listeners are attached before changePrefs, which removes some of these keys, such as
        // CHECK_UPDATE_BUTTON; after removal, findPreference would return null.
        findPreference("PORTAL_DEFAULT_BUTTON").setOnPreferenceClickListener(resetUrlPortalListener);
        findPreference("MULTI_PORTAL_UPDATE_BUTTON").setOnPreferenceClickListener(updateMultiPortalListListener);
        findPreference("DEVICE_SETTINGS_BUTTON").setOnPreferenceClickListener(openDeviceSettingsListener);
        findPreference("CHECK_UPDATE_BUTTON").setOnPreferenceClickListener(checkUpdateListener);
        findPreference("ALL_INFORMATION_BUTTON").setOnPreferenceClickListener(openAllInformationListener);
        findPreference("ENABLE_DEMO_MODE").setOnPreferenceClickListener(switchDemoMode);
        findPreference("CHECK_FREEZ").setOnPreferenceClickListener(switchCheckFreez);
        // Prunes and relabels the screen before the loop below, so the recorder is attached only
        // to preferences still shown.
        changePrefs();

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Starts at index 1, so items in the first screen entry get no recorder; every later entry
        // must be a PreferenceCategory or the cast below throws.
        for (int i = 1; i < preferenceScreen.getPreferenceCount(); i++) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.getPreference(i);
            for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {
                // Keeps the value a setting had before its first change in OLD_SETTINGS
                preferenceCategory.getPreference(j).setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference p, Object newValue) {
                                Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: onCreateView",
                                        "onPreferenceChange " + p.getKey());
                                // This runs before the new value is saved, so mSettings still
                                // holds the old value, which is what gets copied into
                                // OLD_SETTINGS.
                                if(newValue instanceof String){
                                    switch (p.getKey()){
                                        // For the three list keys, the old integer index is
                                        // recorded instead of the string, because the reset code
                                        // reads the index keys.
                                        case "PLAYER_TYPE_LIST":
                                            // Records only on a real change and only the first
                                            // time. For example, switching players from index 0 to
                                            // 1 and then to 2 leaves 0 in OLD_SETTINGS.
                                            if(!newValue.equals(mSettings.getString("PLAYER_TYPE_LIST", "Unknown")) &&
                                                    !oldSettings.contains("PLAYER_TYPE")){
                                                oldSettings.edit().putInt("PLAYER_TYPE",
                                                        mSettings.getInt("PLAYER_TYPE", 0)).apply();
                                            }
                                            break;
                                        case "DEVICE_TYPE_LIST":
                                            if(!newValue.equals(mSettings.getString("DEVICE_TYPE_LIST", "Unknown")) &&
                                                    !oldSettings.contains("DEVICE_TYPE")){
                                                oldSettings.edit().putInt("DEVICE_TYPE",
                                                        mSettings.getInt("DEVICE_TYPE", 0)).apply();
                                            }
                                            break;
                                        case "MULTI_PORTAL_URL_LIST":
                                            if(!newValue.equals(mSettings.getString("MULTI_PORTAL_URL_LIST", "Unknown")) &&
                                                    !oldSettings.contains("MULTI_PORTAL_DEFAULT")){
                                                oldSettings.edit().putInt("MULTI_PORTAL_DEFAULT",
                                                        mSettings.getInt("MULTI_PORTAL_DEFAULT", 0)).apply();
                                            }
                                            break;
                                        default:
                                            // Other string settings keep their old text; "Unknown"
                                            // is stored if the key was never set, so a later reset
                                            // can tell it was absent.
                                            if(!newValue.equals(mSettings.getString(p.getKey(), "Unknown")) &&
                                                    !oldSettings.contains(p.getKey())){
                                                oldSettings.edit().putString(p.getKey(),
                                                        mSettings.getString(p.getKey(), "Unknown")).apply();
                                            }
                                            break;
                                    }
                                } else if(newValue instanceof Integer){
                                    // Integer and boolean values follow the same first-change-only
                                    // rule, using 0 and false as the stored defaults.
                                    if(((Integer) newValue) != mSettings.getInt(p.getKey(), 0) &&
                                            !oldSettings.contains(p.getKey())){
                                        oldSettings.edit().putInt(p.getKey(),
                                                mSettings.getInt(p.getKey(), 0)).apply();
                                    }
                                } else if(newValue instanceof Boolean){
                                    if(((Boolean) newValue) !=  mSettings.getBoolean(p.getKey(), false) &&
                                            !oldSettings.contains(p.getKey())){
                                        oldSettings.edit().putBoolean(p.getKey(),
                                                mSettings.getBoolean(p.getKey(), false)).apply();
                                    }
                                }
                                // Always accepts the change; this listener only records, it never
                                // vetoes.
                                return true;
                            }
                        });
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Registered on the manager's SharedPreferences, which is the SETTINGS file set in
     * onCreatePreferences.
     */
    @Override
    public void onResume() {
        Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: onResume", "start");
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        super.onResume();
    }

    /**
     * Unregistered here so writes made while the screen is hidden, such as those by changePrefs on
     * the next creation, do not reach a fragment that is not visible.
     */
    @Override
    public void onPause() {
        Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: onPause", "start");
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        super.onPause();
    }

    /**
     * Shapes the screen from string-resource switches that compare against "yes". Hiding a feature
     * also writes its stored flag as false, so hidden features stay off.
     */
    private void changePrefs(){
        Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: changePreferences", "start");
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        PreferenceCategory portalCategory = findPreference("PORTAL_CATEGORY");
        PreferenceCategory playerCategory = findPreference("PLAYER_CATEGORY");
        PreferenceCategory deviceCategory = findPreference("DEVICE_CATEGORY");
        PreferenceCategory updateCategory = findPreference("UPDATE_CATEGORY");
        PreferenceCategory additionalSettingsCategory = findPreference("ADDITIONAL_SETTINGS_CATEGORY");
        Preference allInformationButton = findPreference("ALL_INFORMATION_BUTTON");
        // Appends the same build line that the information dialog shows to the button's existing
        // summary.
        allInformationButton.setSummary(allInformationButton.getSummary() + "\n" + getBuildInfo());
        // The arirang package uses its own player names for both labels and values, matching the
        // lookup in the change listener and in initDataPrefs.
        if(requireActivity().getApplicationContext().getPackageName()
                .equals(getString(R.string.package_name_arirang))){
            ListPreference playerListPref = playerCategory.findPreference("PLAYER_TYPE_LIST");
            playerListPref.setEntries(getResources().getStringArray(R.array.arirang_player_names));
            playerListPref.setEntryValues(getResources().getStringArray(R.array.arirang_player_names));
        }
        // These two entries are removed in every build.
        playerCategory.removePreference(findPreference("RENDER_MODE_LIST"));
        updateCategory.removePreference(findPreference("CHECK_UPDATE_BUTTON"));
        if(!getString(R.string.enable_update).equalsIgnoreCase("yes")){
            preferenceScreen.removePreference(findPreference("UPDATE_CATEGORY"));
            mSettings.edit().putBoolean("AUTOUPDATE", false).apply();
        }
        if(!getString(R.string.enable_volume_checkbox).equalsIgnoreCase("yes")){
            additionalSettingsCategory.removePreference(findPreference("VOLUME_CHECKBOX"));
            mSettings.edit().putBoolean("VOLUME_CHECKBOX", false).apply();
        }
        if(!getString(R.string.enable_device_settings).equalsIgnoreCase("yes")){
            deviceCategory.removePreference(findPreference("DEVICE_SETTINGS_BUTTON"));
            mSettings.edit().putBoolean("ENABLE_APP_SETTINGS_PASSWORD", false).apply();
        }
        if(!getString(R.string.enable_app_settings_password).equalsIgnoreCase("yes")){
            additionalSettingsCategory.removePreference(findPreference("APP_SETTINGS_PASSWORD"));
            additionalSettingsCategory.removePreference(findPreference("ENABLE_APP_SETTINGS_PASSWORD"));
            mSettings.edit().putBoolean("ENABLE_APP_SETTINGS_PASSWORD", false).apply();
        }
        // Three layouts are possible: no portal section at all, a list of stored portals, or a
        // single editable URL with no list.
        if(!getString(R.string.enable_edit_portal_url).equalsIgnoreCase("yes")){
            preferenceScreen.removePreference(findPreference("PORTAL_CATEGORY"));
        } else if(getString(R.string.enable_multi_portal).equalsIgnoreCase("yes")){
            portalCategory.removePreference(findPreference("URL_PORTAL"));
            updateMultiportalList();
        } else {
            portalCategory.removePreference(findPreference("MULTI_PORTAL_URL_LIST"));
            portalCategory.removePreference(findPreference("MULTI_PORTAL_UPDATE_BUTTON"));
        }
        Preference aresProxyEnabled = findPreference("ENABLE_ARESPROXY");
        if(!getString(R.string.enable_aresButton).equalsIgnoreCase("yes")){
            additionalSettingsCategory.removePreference(aresProxyEnabled);
            mSettings.edit().putBoolean("ENABLE_ARESPROXY", false).apply();
        }else {
            // When the button is kept, its summary gets the version string appended after a space.
            aresProxyEnabled.setSummary(aresProxyEnabled.getSummary() + " " + getString(R.string.aresproxy_version));
        }
        // When demo mode stays on screen, the categories and most extra settings depend on its
        // switch, so they follow its state and are disabled while it is unchecked, the default
        // rule for switch dependencies.
        if(getString(R.string.remove_demo_mode_from_settings).equalsIgnoreCase("yes")){
            additionalSettingsCategory.removePreference(findPreference("ENABLE_DEMO_MODE"));
            mSettings.edit().putBoolean("ENABLE_DEMO_MODE", false).apply();
        } else {
            portalCategory.setDependency("ENABLE_DEMO_MODE");
            playerCategory.setDependency("ENABLE_DEMO_MODE");
            deviceCategory.setDependency("ENABLE_DEMO_MODE");
            updateCategory.setDependency("ENABLE_DEMO_MODE");
            for (int i = 0; i < additionalSettingsCategory.getPreferenceCount(); i++) {
                Preference preference = additionalSettingsCategory.getPreference(i);
                // The demo switch itself, the password field and the two debug entries are left
                // independent; the debug entries are removed just below anyway.
                if (!preference.getKey().equals("ENABLE_DEMO_MODE") &&
                    !preference.getKey().equals("APP_SETTINGS_PASSWORD") &&
                    !preference.getKey().equals("DEBUG_MAC")&&
                    !preference.getKey().equals("DEBUG_MAC_DEFAULT_BUTTON")) {
                    preference.setDependency("ENABLE_DEMO_MODE");
                }
            }
        }
        // Removed from every build after the dependency pass.
        additionalSettingsCategory.removePreference(findPreference("DEBUG_MAC"));
        additionalSettingsCategory.removePreference(findPreference("DEBUG_MAC_DEFAULT_BUTTON"));
        Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: changePreferences",
                "prefCount = " + preferenceScreen.getPreferenceCount());
        // Starts at index 1 like the loop in onCreateView but checks the type first, so a
        // non-category entry is skipped here instead of failing a cast.
        for (int i = 1; i < preferenceScreen.getPreferenceCount(); i++) {
            if(preferenceScreen.getPreference(i) instanceof PreferenceCategory){
                PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.getPreference(i);
                for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {
                    updatePrefSummary(preferenceCategory.getPreference(j).getKey());
                    if((preferenceCategory.getPreference(j) instanceof EditTextPreference)){
                        ((EditTextPreference) preferenceCategory.getPreference(j))
                                .setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                                    @Override
                                    public void onBindEditText(@NonNull EditText editText) {
                                        // Keeps each text field to one line, so pressing enter
                                        // does not insert a line break into the saved value.
                                        editText.setSingleLine(true);
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the portal list from numbered keys in SETTINGS and selects the stored default; for
     * example, a count of 2 reads MULTI_PORTAL_NAME0, MULTI_PORTAL_NAME1, MULTI_PORTAL_URL0 and
     * MULTI_PORTAL_URL1.
     */
    private void updateMultiportalList(){
        Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: updateMultiportalList", "start");
        ListPreference listPreference = findPreference("MULTI_PORTAL_URL_LIST");
        // With no stored count, one slot is built, and any missing name or URL shows as
        // "undefined".
        int countUrl = mSettings.getInt("MULTI_PORTAL_COUNT", 1);
        CharSequence[] portalEntries = new CharSequence[countUrl];
        CharSequence[] portalUrl = new CharSequence[countUrl];
        for (int i = 0; i < countUrl; i++) {
            portalEntries[i] = mSettings.getString("MULTI_PORTAL_NAME" + i,
                    "undefined");
            portalUrl[i] = mSettings.getString("MULTI_PORTAL_URL" + i,
                    "undefined");
        }
        // Values are URLs and labels are names, index for index, so a position in the list is also
        // the number in the stored key.
        listPreference.setEntryValues(portalUrl);
        listPreference.setEntries(portalEntries);
        // setValueIndex saves the chosen URL; while the fragment is resumed, that write also
        // reaches the shared-preferences listener, which stores the index again.
        listPreference.setValueIndex(mSettings.getInt("MULTI_PORTAL_DEFAULT", 0));
    }

    /**
     * Turns the stored integer indexes back into the display strings the list preferences bind to,
     * by indexing the same resource arrays the change listener searches.
     */
    private void initDataPrefs(){
        Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: initDataPrefs", "start");
        if(requireActivity().getApplicationContext().getPackageName()
                .equals(getString(R.string.package_name_arirang))){
            int playerForBilding;
            // In the arirang build, only the first two player names are used: a stored index of 3,
            // for example, shows the name at position 1.
            if(mSettings.getInt("PLAYER_TYPE", 0) > 1){
                playerForBilding = 1;
            } else {
                playerForBilding = mSettings.getInt("PLAYER_TYPE", 0);
            }
            mSettings.edit().putString("PLAYER_TYPE_LIST", getResources().getStringArray(R.array.arirang_player_names)[playerForBilding]).apply();
        } else {
            // Other builds index player_names directly with the stored value, so that value has to
            // be a valid position in the array.
            mSettings.edit().putString("PLAYER_TYPE_LIST", getResources().getStringArray(R.array.player_names)[mSettings.getInt("PLAYER_TYPE", 0)]).apply();
        }
        mSettings.edit().putString("DEVICE_TYPE_LIST", getResources().getStringArray(R.array.device_types)[mSettings.getInt("DEVICE_TYPE", 0)]).apply();
    }

    /**
     * Keeps a "current value" suffix at the end of a text or list preference's summary; other
     * preference types are left unchanged, and the preference must already have a summary.
     */
    private void updatePrefSummary(String pref_key) {
        Logs.consoleLog(MainActivity.logSettings, "SettingsFragment: updatePrefSummary",
                "pref_key = " + pref_key);
        String currentString = getString(R.string.additional_summary_current);
        if (findPreference(pref_key) instanceof EditTextPreference){
            EditTextPreference editTextPreference = findPreference(pref_key);
            String summaryText = editTextPreference.getSummary().toString();
            // The existing suffix is cut off at the marker before the new value is added, so
            // repeated calls replace it instead of stacking. For example, summary S plus marker M
            // and value A becomes S M A, and after a change to B it becomes S M B.
            if (summaryText.contains(currentString)) {
                summaryText = summaryText.substring(0, summaryText.indexOf(currentString));
                summaryText += currentString + " " + editTextPreference.getText();
                editTextPreference.setSummary(summaryText);
            } else {
                // On the first call, the marker is joined straight onto the summary with no
                // separator in between.
                editTextPreference.setSummary(summaryText + currentString + " "
                        + editTextPreference.getText());
            }
        }else if (findPreference(pref_key) instanceof ListPreference){
            // For lists the suffix shows the entry label, not the stored value; for the portal
            // list that is the portal name, not its URL.
            ListPreference listPreference = findPreference(pref_key);
            String summaryText = listPreference.getSummary().toString();
            if (summaryText.contains(currentString)) {
                summaryText = summaryText.substring(0, summaryText.indexOf(currentString));
                summaryText += currentString + " " + listPreference.getEntry();
                listPreference.setSummary(summaryText);
            } else {
                listPreference.setSummary(summaryText + currentString + " " + listPreference.getEntry());
            }
        }
    }

    /**
     * Returns a line such as "Build: vX, stb, P, STB Multicast " for versionName X, the
     * apk_type_launcher resource set to "no", the player_type resource P and the interface_type
     * resource STB.
     */
    private String getBuildInfo(){
        String version;
        try {
            version = requireContext().getPackageManager().getPackageInfo(
                    requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package name; if the package is not found, it is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
        String info = "v" + version;
        // An interface type of "auto" takes priority and marks the build as market; otherwise the
        // launcher flag decides between stb and launcher.
        if(getString(R.string.interface_type).equals("auto")){
            info += ", market, ";
        } else if (getString(R.string.apk_type_launcher).equalsIgnoreCase("no")){
            info += ", stb, ";
        } else {
            info += ", launcher, ";
        }
        info += getString(R.string.player_type);
        info += ", " + getString(R.string.interface_type) + " ";
        // The interface type is always appended; only the exact value "STB" adds the Multicast
        // word.
        if(getString(R.string.interface_type).equals("STB")){
            info += "Multicast ";
        }
        info = "Build: " + info;
        return info;
    }
}
