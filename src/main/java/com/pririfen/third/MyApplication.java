/*
 * Initialises the platform SDK's application-level state when the process starts, before any
 * activity is created.
 */
package com.pririfen.third;

import android.app.Application;

import com.duoku.platform.single.DKPlatform;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DKPlatform.getInstance().invokeBDInitApplication(this);
    }
}
