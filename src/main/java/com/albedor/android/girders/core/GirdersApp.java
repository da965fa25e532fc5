package com.albedor.android.girders.core;

import android.content.pm.PackageManager;

import com.albedor.android.girders.core.concurrent.AndroidHandlerFactory;
import com.albedor.android.girders.core.concurrent.dispatch.DefaultDispatch;
import com.albedor.android.girders.core.concurrent.dispatch.Dispatch;
import com.albedor.android.girders.core.configuration.AndroidConfigurationModeProvider;
import com.albedor.android.girders.core.configuration.ConfigurationFactory;
import com.albedor.android.girders.core.configuration.RawConfigLoader;
import com.albedor.android.girders.core.ui.app.ContextApp;
import com.albedor.android.girders.core.ui.app.ErrorHandlingApp;
import com.albedor.android.girders.core.ui.common.BroadcastReceivers;

/**
 * Base application of girders: gives the dispatcher, the preferences storage and the local
 * broadcast receivers, and sets up the configuration loaders.
 */
public class GirdersApp extends ErrorHandlingApp {

    private Dispatch dispatcher;

    private SharedPreferencesStorage sharedPreferencesStorage;

    private final BroadcastReceivers broadcastReceivers = new BroadcastReceivers();

    /**
     * @return instance of app
     */
    public static GirdersApp getInstance() {
        return (GirdersApp) ContextApp.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigurationFactory.setRawConfigLoader(new RawConfigLoader());
        ConfigurationFactory.setConfigurationModeProvider(new AndroidConfigurationModeProvider());
    }

    /**
     * @return dispatcher that runs work in the background and delivers results on the main thread
     */
    public synchronized Dispatch getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new DefaultDispatch(new AndroidHandlerFactory());
        }
        return dispatcher;
    }

    /**
     * @return storage over the application's shared preferences
     */
    public synchronized SharedPreferencesStorage getSharedPreferencesStorage() {
        if (sharedPreferencesStorage == null) {
            sharedPreferencesStorage = new SharedPreferencesStorage(this);
        }
        return sharedPreferencesStorage;
    }

    public BroadcastReceivers getBroadcastReceivers() {
        return broadcastReceivers;
    }

    /**
     * @return version name of the application
     */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
