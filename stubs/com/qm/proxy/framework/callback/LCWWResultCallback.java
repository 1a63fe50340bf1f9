/*
 * Stand-in for the channel SDK's result callback (sign-in and billing are not rebuilt).
 */
package com.qm.proxy.framework.callback;

import org.json.JSONObject;

public interface LCWWResultCallback {
    void onResult(int code, JSONObject data);
}
