/*
 * Stand-in for the channel SDK's Application (sign-in and billing are not rebuilt): it adds nothing.
 */
package com.qm.proxy.openapi;

import android.app.Application;

public class WDApplication extends Application {
}
