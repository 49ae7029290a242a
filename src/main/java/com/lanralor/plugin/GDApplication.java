/*
 * Publishes the application statically, then starts the SDK's application hook.
 */
package com.lanralor.plugin;

import android.app.Application;

import com.lanralor.base.lib.GDGameService;

/**
 * The host application: it starts the SDK before any activity is created.
 */
public class GDApplication extends Application {
    public static GDApplication Instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Instance is set first so the SDK can reach it during application_onCreate.
        Instance = this;
        GDGameService.application_onCreate(this);
    }
}
