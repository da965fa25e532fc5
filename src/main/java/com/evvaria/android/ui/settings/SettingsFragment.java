/*
 * Shows the settings screen: it inflates the layout, hides rows according to Configuration flags
 * and the production check, and copies values from the default SharedPreferences into switches and
 * labels through updateView. Tapping a row either forwards the click to its switch or opens a
 * single-choice dialog. The startup screen and environment dialogs write their choice to the
 * preferences at once, while the three switch states are written only in onPause by storeValues.
 * onCreate, which the fragment lifecycle runs before onCreateView, obtains the preferences every
 * other method uses and seeds the environment key. Picking a different environment goes through
 * changeEnvironment, which reconfigures Configuration and starts a background update check.
 */
package com.evvaria.android.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.evvaria.android.App;
import com.evvaria.android.Configuration;
import com.evvaria.android.Configuration.ENVIRONMENT;
import com.evvaria.android.R;
import com.evvaria.android.network.NetworksUpdateChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Settings screen
 */
public class SettingsFragment extends Fragment {

    private static final String LOG_TAG = "SettingsFragment";

    // View
    private CompoundButton realTimeSwitch;
    /**
     * Switch states are read back by storeValues in onPause, so whatever is checked at that moment
     * is what gets saved.
     */
    private CompoundButton demoModeSwitch;
    private CompoundButton useBeaconSwitch;

    /**
     * Each row view is a clickable container; hiding a row with setVisibility is how Configuration
     * flags and the production check remove a feature from this screen.
     */
    private View watchView;
    private View watchViewSeparator;
    private View realTimeView;
    private TextView realTimeDescriptionView;
    private View useBeaconView;
    private TextView useBeaconDescription;
    private View startupScreenView;
    private TextView startupScreenTextView;
    private View demoModeView;
    private View environmentView;
    private TextView environmentTextView;
    /**
     * Shows Configuration.getUpdateManifestUrl(), set again whenever the environment label is
     * drawn or changed.
     */
    private TextView environmentServerUrlTextView;

    // State
    private SharedPreferences sharedPreferences;

    /**
     * Keys into the default SharedPreferences, public so other code can read the same values;
     * updateView treats every boolean key as true when it is absent.
     */
    public static final String PREFERENCE_KEY_DOWNLOAD_REAL_TIME_DATA = "download_real_time_data";
    public static final String PREFERENCE_KEY_DEMO_MODE = "demo_mode";
    public static final String PREFERENCE_KEY_TIME_FORMAT = "time_format";
    public static final String PREFERENCE_KEY_ENVIRONMENT = "environment";
    public static final String PREFERENCE_KEY_STARTUP_SCREEN = "startScreen";
    public static final String PREFERENCE_KEY_USE_BEACON = "use_beacon";

    /**
     * Identifiers stored under PREFERENCE_KEY_STARTUP_SCREEN.
     */
    public static final String STARTUP_SCREEN_LOCATE_ME = "locate_me";
    public static final String STARTUP_SCREEN_RECENTS = "recents";
    public static final String STARTUP_SCREEN_FAVORITES = "favorites";

    /**
     * Parallel to STARTUP_SCREENS_LABELS: index i of both arrays describes the same screen and
     * dialog positions index into both, so adding or reordering an entry needs the same change in
     * both arrays and in the three-entry label array built in showChooseStartupScreenDialog.
     */
    public static final String[] STARTUP_SCREENS_IDS = new String[]{
            STARTUP_SCREEN_LOCATE_ME,
            STARTUP_SCREEN_RECENTS,
            STARTUP_SCREEN_FAVORITES
    };

    /**
     * String resource ids for the startup screen labels, in the same order as STARTUP_SCREENS_IDS.
     */
    public static final int[] STARTUP_SCREENS_LABELS = new int[]{
            R.string.locate_me, R.string.recent, R.string.favorites
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later read and write goes through this instance, so it has to be set before
        // onCreateView and the dialogs run.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // When app is installed environment preference is empty then we must initialize it
        String environment = sharedPreferences.getString(PREFERENCE_KEY_ENVIRONMENT, "");
        // Seeding the key with the current Configuration environment means updateView always has a
        // constant name to pass to ENVIRONMENT.valueOf, and changeEnvironment finds the stored and
        // current names equal, so no switch happens on first start.
        if ("".equals(environment)) {
            environment = Configuration.getEnvironment().toString();
            // commit writes synchronously, so the seeded value is already stored when onCreateView
            // calls updateView.
            sharedPreferences.edit().putString(PREFERENCE_KEY_ENVIRONMENT, environment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout is inflated without parent layout parameters; the fragment
        // machinery attaches the returned view to its container.
        View rootView = inflater.inflate(R.layout.fragment_settings, null);

        watchView = rootView.findViewById(R.id.settingsWatchView);
        watchViewSeparator = rootView.findViewById(R.id.settingsWatchViewSeparator);
        TextView watchSummaryView = (TextView) rootView.findViewById(R.id.settingsWatchSummary);
        String applicationName = getString(R.string.app_name);
        // The summary is a format string filled with the application name; the same name later
        // fills the real-time description.
        watchSummaryView.setText(getString(R.string.watch_settings_summary, applicationName));

        realTimeView = rootView.findViewById(R.id.settingsRealTimeView);
        realTimeDescriptionView = (TextView) rootView.findViewById(R.id.settingsRealTimeDescription);
        realTimeSwitch = (CompoundButton) rootView.findViewById(R.id.settingsRealTimeSwitch);
        demoModeSwitch = (CompoundButton) rootView.findViewById(R.id.settingsDemoModeSwitch);
        demoModeView = rootView.findViewById(R.id.settingsDemoModeView);
        environmentView = rootView.findViewById(R.id.settingsEnvironmentView);
        environmentTextView = (TextView) rootView.findViewById(R.id.settingsEnvironmentTextView);
        startupScreenView = rootView.findViewById(R.id.settingsStartupScreenView);
        startupScreenTextView = (TextView) rootView.findViewById(R.id.settingsStartupScreenTextView);
        environmentServerUrlTextView = (TextView) rootView.findViewById(R.id.settingsEnvironmentServerUrlTextView);
        useBeaconView = rootView.findViewById(R.id.settingsBeaconView);
        useBeaconDescription = (TextView) rootView.findViewById(R.id.settingsBeaconDescription);
        useBeaconSwitch = (CompoundButton) rootView.findViewById(R.id.settingsBeaconSwitch);

        // Watch settings live in their own activity; this row only launches it.
        watchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity() ,WatchSettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // hook up
        realTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarding with performClick toggles the switch exactly as a direct tap would,
                // including any checked-change listener attached to it.
                realTimeSwitch.performClick();
            }
        });
        realTimeDescriptionView.setText(getString(R.string.download_real_time_value,applicationName));

        useBeaconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useBeaconSwitch.performClick();
            }
        });

        startupScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseStartupScreenDialog();
            }
        });

        demoModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                demoModeSwitch.performClick();
            }
        });

        environmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseEnvironmentDialog();
            }
        });

        // The demo mode row is always hidden, but updateView still sets its switch and storeValues
        // still writes its state.
        demoModeView.setVisibility(View.GONE);

        if (Configuration.isSettingsShowBeacon()) {
            useBeaconView.setVisibility(View.VISIBLE);

            // Only when the beacon row is shown does toggling start or stop beacon listening right
            // away. Because updateView runs after this listener is attached, its setChecked call
            // also fires the listener whenever the stored value differs from the switch's inflated
            // state.
            useBeaconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        App.getInstance().startBeaconListening();
                    } else {
                        App.getInstance().stopBeaconListening();
                    }
                }
            });
        } else {
            useBeaconView.setVisibility(View.GONE);
        }

        if (Configuration.isSettingsShowRealtime()) {
            realTimeView.setVisibility(View.VISIBLE);
        } else {
            realTimeView.setVisibility(View.GONE);
        }

        if (Configuration.isSettingsShowWatch()) {
            watchView.setVisibility(View.VISIBLE);
            watchViewSeparator.setVisibility(View.VISIBLE);
        } else {
            watchView.setVisibility(View.GONE);
            watchViewSeparator.setVisibility(View.GONE);
        }

        // In production the environment picker, its separator and the server URL are hidden;
        // onPause also skips changeEnvironment in that case.
        if (App.getInstance().isProduction()) {
            View separator = rootView.findViewById(R.id.settingsEnvironmentSeparator);
            separator.setVisibility(View.GONE);
            
            environmentView.setVisibility(View.GONE);
            environmentServerUrlTextView.setVisibility(View.GONE);
        }

        // Runs last because it writes into every view bound above.
        updateView();

        return rootView;
    }

    /**
     * Lists every ENVIRONMENT constant by display name and preselects the one whose name equals
     * the stored value, or position 0 if none does. Tapping an item stores its name, applies it
     * through changeEnvironment and refreshes the environment label and the server URL.
     */
    private void showChooseEnvironmentDialog() {
        final List<String> names = new ArrayList<>();
        int id = 0;
        // Falls back to the current Configuration environment when the key is missing.
        String environment = sharedPreferences.getString(PREFERENCE_KEY_ENVIRONMENT, Configuration.getEnvironment().toString());

        final ENVIRONMENT[] environments = ENVIRONMENT.values();
        int selected = 0;
        // id counts in the same order as environments, so a dialog position is also an index into
        // that array. Example: constants A, B, C with stored name B give names [A, B, C] by
        // display name and selected 1.
        for (ENVIRONMENT value : environments) {
            names.add(value.getDisplayName());
            if (value.toString().equals(environment)) {
                selected = id;
            }
            id++;
        }

        String[] values = names.toArray(new String[0]);

        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Handle values here
                        int selection = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // The checked position maps straight into environments because names was
                        // built in the same order.
                        ENVIRONMENT environment = environments[selection];
                        environmentTextView.setText(environment.getDisplayName());
                        sharedPreferences.edit().putString(PREFERENCE_KEY_ENVIRONMENT, environment.toString()).commit();
                        // Applied immediately instead of waiting for onPause, so the URL read on
                        // the next line is taken after any reconfiguration.
                        changeEnvironment();
                        environmentServerUrlTextView.setText(Configuration.getUpdateManifestUrl());
                    }

                })
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // The only button just closes the dialog; a choice is stored only by
                            // tapping a list item.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * Same single-choice pattern for the startup screen: the stored id is turned into a position,
     * and a missing or unknown id preselects position 0.
     */
    private void showChooseStartupScreenDialog() {
        String currentStartupId = sharedPreferences.getString(PREFERENCE_KEY_STARTUP_SCREEN, null);
        int selected = getStartupScreenPosition(currentStartupId);

        // Built by index from STARTUP_SCREENS_LABELS, so the dialog offers exactly three entries.
        CharSequence[] labels = new CharSequence[]{
                getText(STARTUP_SCREENS_LABELS[0]),
                getText(STARTUP_SCREENS_LABELS[1]),
                getText(STARTUP_SCREENS_LABELS[2])
        };


        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Handle values here
                        int selection = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // The list position indexes STARTUP_SCREENS_IDS; position 2, for example,
                        // stores STARTUP_SCREEN_FAVORITES.
                        String startScreenId = STARTUP_SCREENS_IDS[selection];
                        sharedPreferences.edit().putString(PREFERENCE_KEY_STARTUP_SCREEN, startScreenId).commit();
                        // Only the startup label changes: the switches keep their state until
                        // storeValues writes it in onPause.
                        startupScreenTextView.setText(getLabelForStartupScreenId(startScreenId));

                    }

                })
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }


    /**
     * Copies stored preferences into the views. Switch flags default to true when absent, the
     * environment falls back to the Configuration environment, and ENVIRONMENT.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name. A missing startup
     * screen id shows the first label.
     */
    private void updateView() {
        realTimeSwitch.setChecked(sharedPreferences.getBoolean(PREFERENCE_KEY_DOWNLOAD_REAL_TIME_DATA, true));
        useBeaconSwitch.setChecked(sharedPreferences.getBoolean(PREFERENCE_KEY_USE_BEACON, true));
        demoModeSwitch.setChecked(sharedPreferences.getBoolean(PREFERENCE_KEY_DEMO_MODE, true));

        String environment = sharedPreferences.getString(PREFERENCE_KEY_ENVIRONMENT, Configuration.getEnvironment().toString());
        ENVIRONMENT environmentEnum = ENVIRONMENT.valueOf(environment);
        environmentTextView.setText(environmentEnum.getDisplayName());
        environmentServerUrlTextView.setText(Configuration.getUpdateManifestUrl());

        String startScreenId = sharedPreferences.getString(PREFERENCE_KEY_STARTUP_SCREEN, null);
        String startScreenLabel = getLabelForStartupScreenId(startScreenId);
        startupScreenTextView.setText(startScreenLabel);
    }

    /**
     * Unknown or null ids resolve to position 0, so the label array is always indexed in range.
     */
    private String getLabelForStartupScreenId(String startScreenId) {
        int position = getStartupScreenPosition(startScreenId);
        return getString(STARTUP_SCREENS_LABELS[position]);
    }

    /**
     * Calling equals on the array constant means a null id simply matches nothing and the method
     * returns 0.
     */
    private int getStartupScreenPosition(String startScreenId) {
        for (int i = 0; i < STARTUP_SCREENS_IDS.length; i++) {
            if (STARTUP_SCREENS_IDS[i].equals(startScreenId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Outside production the stored environment is applied again on leaving the screen;
     * changeEnvironment does nothing when it already matches Configuration. storeValues then saves
     * the switches, so leaving the screen is what persists them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!App.getInstance().isProduction()) {
            changeEnvironment();
        }
        storeValues();
    }

    /**
     * Acts only when the stored environment name differs from Configuration's current one: it sets
     * the new environment, runs Configuration.init with the application context and starts a
     * background manifest check. Any exception, including valueOf rejecting an unknown name, is
     * logged and not rethrown.
     */
    private void changeEnvironment() {
        String systemEnvironment = Configuration.getEnvironment().toString();
        String environment = systemEnvironment;
        environment = sharedPreferences.getString(PREFERENCE_KEY_ENVIRONMENT, environment);
        if (!systemEnvironment.equals(environment)) {
            try {
                ENVIRONMENT environmentEnum = ENVIRONMENT.valueOf(environment);
                if (environmentEnum != null) {
                    Configuration.setEnvironment(environmentEnum);
                    Configuration.init(getActivity().getApplicationContext());
                    startManifestUpdateCheck();
                }
            } catch (Exception ex) {
                Log.e("SettingsActivity", "Error while changing environment", ex);
            }
        }
    }

    /**
     * Checks for network updates in the background.
     */
    private void startManifestUpdateCheck() {
        // The check is handed to the app dispatcher as a Callable; its outcome goes to the
        // FutureCallback, where success needs no action and a failure is only logged.
        App.getInstance().getDispatcher().execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                NetworksUpdateChecker.checkForUpdates();
                return null;
            }
        }).resultTo(new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(LOG_TAG, "Error checking for updates");
            }
        });

    }


    /**
     * Writes all three switch states through one editor and commits synchronously; nowhere else
     * are the switch values saved.
     */
    private void storeValues() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_KEY_DOWNLOAD_REAL_TIME_DATA, realTimeSwitch.isChecked());
        editor.putBoolean(PREFERENCE_KEY_DEMO_MODE, demoModeSwitch.isChecked());
        editor.putBoolean(PREFERENCE_KEY_USE_BEACON, useBeaconSwitch.isChecked());
        editor.commit();
    }

    /**
     * Takes no arguments, so the fragment carries no state of its own beyond the preferences.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
}
