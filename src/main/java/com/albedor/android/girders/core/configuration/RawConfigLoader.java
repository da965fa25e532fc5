/*
 * Loads a configuration from the res/raw resource whose name is given without extension, parsing
 * it as UTF-8 text; a missing resource or a parse error yields null.
 */
package com.albedor.android.girders.core.configuration;

import android.util.Log;

import com.albedor.android.girders.core.GirdersApp;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

public class RawConfigLoader implements ConfigLoader {

    private static final String LOG_TAG = "RawConfigLoader";

    @Override
    public Config loadConfigFromResource(String resourceName) {
        // getIdentifier returns 0 when no raw resource has that name, which falls through to the
        // warning below.
        int id = GirdersApp.getInstance().getResources().getIdentifier(resourceName, "raw", GirdersApp.getInstance().getPackageName());
        Config moduleConfigurationPartial = null;
        if (id > 0) {
            InputStream inputStream = GirdersApp.getInstance().getResources().openRawResource(id);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = null;
                try {
                    inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
                    // If parsing throws, the error is logged and the method still returns null
                    // from below.
                    moduleConfigurationPartial = ConfigFactory.parseReader(inputStreamReader);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Failed to read configuration for: " + resourceName, ex);
                } finally {
                    // Closing the reader also closes the raw resource stream, on success and on
                    // failure.
                    IOUtils.closeQuietly(inputStreamReader);
                }
                return moduleConfigurationPartial;
            }
        }
        Log.w(LOG_TAG, "Cannot load default config file for module " + resourceName + ", please check the raw folder");
        return null;
    }

    @Override
    public String name() {
        return "RawConfigLoader";
    }

}
