/*
 * Keeps the configuration mode as the enum constant name in the app's SharedPreferences storage,
 * falling back to PRODUCTION when nothing is stored or the stored text is not a constant name.
 */
package com.albedor.android.girders.core.configuration;

import android.util.Log;

import com.albedor.android.girders.core.GirdersApp;

/**
 * Configuration Mode Provider that stores the configuration mode setting in 
 * the {@link android.content.SharedPreferences SharedPreferences}.
 *
 */
public class AndroidConfigurationModeProvider implements ConfigurationModeProvider {
    private static final String LOG_TAG = "AndroidConfModeP";
    private static final String CONFIGURATION_MODE_KEY = "configuration.mode";

    @Override
    public ConfigurationMode readConfigurationMode() {
        String mode = GirdersApp.getInstance().getSharedPreferencesStorage().readString(CONFIGURATION_MODE_KEY, ConfigurationMode.PRODUCTION.name());
        ConfigurationMode configurationMode;
        try {
            // valueOf matches constant names, not keys: a stored "dev" throws and gives
            // PRODUCTION, while "DEVELOPMENT" gives DEVELOPMENT.
            configurationMode = ConfigurationMode.valueOf(mode);
        } catch (RuntimeException e) {
            Log.i(LOG_TAG, "Cannot parse configuration mode, set to PRODUCTION");
            configurationMode = ConfigurationMode.PRODUCTION;
        }
        return configurationMode;
    }

    @Override
    public void setConfigurationMode(ConfigurationMode configurationMode) {
        // Stores name(), which is the form readConfigurationMode can parse back.
        GirdersApp.getInstance().getSharedPreferencesStorage().storeString(CONFIGURATION_MODE_KEY, configurationMode.name());
    }

}
