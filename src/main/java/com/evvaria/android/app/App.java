/*
 * Application subclass that always reports a production build.
 */
package com.evvaria.android.app;

public class App extends com.evvaria.android.App {

    @Override
    public boolean isProduction() {
        return true;
    }
}
