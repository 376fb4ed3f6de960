/*
 * Keeps the running Application in a static field, set in onCreate, so code that has no Context
 * can reach it.
 */
package com.fenravo.happy.chicken.peppa.kids.game;

import android.app.Application;

/**
 * The app's Application. SoundPlayer reads the media volume through instance.
 */
public final class LocalApplication extends Application {
    public static LocalApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
