/*
 * Stores itself in a static field during onCreate; getInstance returns null until the
 * Application's onCreate has run.
 */
package com.prisanex.flat.design;

import android.app.Application;

/**
 * The app's Application; it gives code without a Context, such as FileAssetProvider's messages,
 * the running instance.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
