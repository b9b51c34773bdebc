package com.jalvivio.client.android.app;

import android.app.Application;

/** The app's process: sets up what every screen needs before the first one starts. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
