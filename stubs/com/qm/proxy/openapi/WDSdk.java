/*
 * Stand-in for the channel SDK (sign-in and billing are not rebuilt). It answers through the
 * callback it was given, on the main thread, as the SDK would: init succeeds, login signs in one
 * account per device with a fresh token, logout succeeds and billing always answers unpaid. Reports
 * and logs are written to logcat under "WDSdk".
 */
package com.qm.proxy.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.framework.callback.LCWWResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class WDSdk {
    private static final String TAG = "WDSdk";
    private static final String PARTNER_ID = "1";
    private static final String GAME_ID = "1";
    private static final String DEVICE_ID = UUID.randomUUID().toString();
    private static final WDSdk instance = new WDSdk();

    /** The game's result callback; every answer goes through it. */
    public LCWWResultCallback resultCallback;

    public static WDSdk getInstance() { return instance; }

    public void setResultCallback(LCWWResultCallback callback) { resultCallback = callback; }

    private void answer(final int code, final String... keysAndValues) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Log.d(TAG, "result " + code + " " + data);
                resultCallback.onResult(code, data);
            }
        });
    }

    public void init(Activity activity) { answer(1, "game_id", GAME_ID); }
    public void login() { answer(3, "uid", DEVICE_ID, "token", UUID.randomUUID().toString()); }
    public void logout() { answer(7); }
    public void pay(WDPayParam payParam) {
        Log.d(TAG, "pay " + payParam);
        answer(11);
    }

    public String getSdkPartnerid() { return PARTNER_ID; }
    public String getUUID() { return DEVICE_ID; }
    public void setIsCpExitGame(boolean isCpExitGame) { Log.d(TAG, "setIsCpExitGame " + isCpExitGame); }

    public void createRole(WDRoleParam roleParam) { Log.d(TAG, "createRole " + roleParam); }
    public void enterGame(WDRoleParam roleParam) { Log.d(TAG, "enterGame " + roleParam); }
    public void roleUpLevel(WDRoleParam roleParam) { Log.d(TAG, "roleUpLevel " + roleParam); }
    public void reportFinishGuide(WDRoleParam roleParam) { Log.d(TAG, "reportFinishGuide " + roleParam); }

    public void splashLog() { Log.d(TAG, "splashLog"); }
    public void gameServicesLog() { Log.d(TAG, "gameServicesLog"); }
    public void checkGameUpdateLog() { Log.d(TAG, "checkGameUpdateLog"); }
    public void loadGameResLog() { Log.d(TAG, "loadGameResLog"); }
    public void getPermissonLog() { Log.d(TAG, "getPermissonLog"); }
    public void goCustomerService() { Log.d(TAG, "goCustomerService"); }

    public void onCreate(Bundle savedInstanceState) { }
    public void onStart() { }
    public void onPause() { }
    public void onResume() { }
    public void onStop() { }
    public void onRestart() { }
    public void onDestroy() { }
    public void onSaveInstanceState(Bundle outState) { }
    public void onNewIntent(Intent intent) { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
}
