package com.pelbelia.common;

import android.app.Application;

/**
 * The app's Application: keeps the context that the utils use.
 */
public class CommonAppContext extends Application {

    public static CommonAppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
