/*
 * Application subclass that publishes itself in a static field during onCreate, so other code can
 * reach the app without a Context.
 */
package com.pelbelia.common;

import android.app.Application;

public class CommonAppContext extends Application {

    public static CommonAppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs; CommonAppConfig compares against it to decide when to rebuild.
        sInstance = this;
    }

    public static CommonAppContext getInstance() {
        return sInstance;
    }
}
