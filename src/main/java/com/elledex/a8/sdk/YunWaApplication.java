/*
 * Runs the SDK base application's startup and adds nothing of its own.
 */
package com.elledex.a8.sdk;

import com.qm.proxy.openapi.WDApplication;

public class YunWaApplication extends WDApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
