/*
 * Robolectric tests of start-up as the game sees it: the application class, Init, login and
 * logout, the SDK's result codes, MainActivity's lifecycle forwarding and its battery receiver.
 * Messages to the game are read back from logs tagged UnityPlayer. idle runs work posted to the
 * main thread so that SDK answers arrive before asserts. idle, messages and lastMessage are shared
 * with CallMethodTest.
 */
package com.elledex.a8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;

import com.qm.proxy.openapi.WDSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The start: MainActivity, SDKClass.Init and the SDK's results, as the game meets them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Kept so a test can drive more lifecycle steps on the same activity.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    static void idle() {
        // Runs the tasks now due on the main looper, including SDK answers posted through a
        // Handler; until it runs, those callbacks have not fired.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages that reached Unity's GameMainLoop.OnPlatformMessage, oldest first. */
    static List<String> messages() {
        List<String> messages = new ArrayList<>();
        // Each line under the UnityPlayer tag counts as one message, and the prefix is removed so
        // only the payload is left.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg.replace("GameMainLoop.OnPlatformMessage: ", ""));
        }
        return messages;
    }

    static String lastMessage() {
        List<String> messages = messages();
        // null when no message has been sent yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void appStartsAndInitCompletes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YunWaApplication);
        assertEquals("true", AndroidClass.CallMethod("Init", ""));
        assertEquals("true", AndroidClass.CallMethod("InitComplete", ""));
        // An unknown method name answers "false" instead of throwing.
        assertEquals("false", AndroidClass.CallMethod("NoSuchMethod", ""));
    }

    @Test
    public void firstLoginIsReplayedOnceWithTheCurrentSdk() throws Exception {
        AndroidClass.CallMethod("Login", "");
        idle();
        String first = lastMessage();
        // The game receives request|login| followed by JSON holding the SDK uid, the device id,
        // the package, device 1, game id "1", and the partner and sdk values.
        assertTrue(first, first.startsWith("request|login|"));
        JSONObject login = new JSONObject(first.substring("request|login|".length()));
        assertEquals(WDSdk.getInstance().getUUID(), login.getString("uid"));
        assertEquals(AndroidClass.DeviceGUID(), login.getString("imei"));
        assertEquals("com.elledex.a8.sdk", login.getString("packagename"));
        assertEquals(1, login.getInt("device"));
        assertEquals("1", login.getString("gameid"));
        assertEquals(SDKClass.GetPartnerId(), login.getString("partnerid"));
        assertEquals(SDKClass.GetSdk(), login.getString("sdk"));

        // After SetSdk, the second Login resends the first session (same sess) with the new sdk
        // value, making two messages in all.
        AndroidClass.CallMethod("SetSdk", "205");
        AndroidClass.CallMethod("Login", "");
        idle();
        JSONObject replay = new JSONObject(lastMessage().substring("request|login|".length()));
        assertEquals(login.getString("sess"), replay.getString("sess"));
        assertEquals("205", replay.getString("sdk"));
        assertEquals(2, messages().size());

        AndroidClass.CallMethod("Login", "");
        idle();
        JSONObject third = new JSONObject(lastMessage().substring("request|login|".length()));
        // The third Login gets a new sess, so the earlier session is resent only once.
        assertNotEquals(login.getString("sess"), third.getString("sess"));
        assertEquals(3, messages().size());
    }

    @Test
    public void logoutAsksTheGameToLogInAgain() {
        assertEquals("true", AndroidClass.CallMethod("Logout", ""));
        idle();
        // Logout answers "true", and the SDK's logout result reaches the game as relogin.
        assertEquals("relogin", lastMessage());
    }

    @Test
    public void sdkResultsReachTheGame() throws Exception {
        // Reset so that the next assert proves code 2 sets it again.
        SDKClass.m_InitComplete = false;
        // Results are fed by hand into the callback the SDK was given; codes 4, 5 and 12 are
        // checked without idle, so their messages go out during onResult itself.
        WDSdk.getInstance().resultCallback.onResult(2, new JSONObject());
        idle();
        assertEquals("true", AndroidClass.CallMethod("InitComplete", ""));

        WDSdk.getInstance().resultCallback.onResult(4, new JSONObject());
        assertEquals("loginfailed", lastMessage());
        WDSdk.getInstance().resultCallback.onResult(5,
                new JSONObject().put("userid", "u2").put("account", "a2").put("token", "t2"));
        assertEquals("relogin", lastMessage());
        WDSdk.getInstance().resultCallback.onResult(12, new JSONObject());
        assertEquals("exitgame", lastMessage());

        WDSdk.getInstance().resultCallback.onResult(11, new JSONObject());
        // Code 11 shows a "Pay Fail" toast and code 18 shows a "Pay Cancel" toast instead of
        // sending messages.
        assertEquals("Pay Fail", ShadowToast.getTextOfLatestToast());
        WDSdk.getInstance().resultCallback.onResult(18, new JSONObject());
        assertEquals("Pay Cancel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleIsForwardedAndBatteryFollowsBroadcasts() {
        MainActivity activity = controller.get();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        idle();
        // level / scale = 45 / 100 is reported as "0.45".
        assertEquals("0.45", AndroidClass.CallMethod("GetBattery", ""));

        // KEYCODE_A is not consumed by the SDK, so the default result, false, comes back.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // Drives most of the forwarded callbacks in an order Android allows, ending with destroy,
        // which unregisters the battery receiver.
        controller.newIntent(new Intent()).configurationChange(new Configuration())
                .pause().saveInstanceState(new android.os.Bundle()).stop().restart().start().resume()
                .pause().stop().destroy();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        idle();
        // After destroy the level-10 broadcast reaches no receiver, so the reading stays at 0.45.
        assertEquals("0.45", AndroidClass.CallMethod("GetBattery", ""));
    }
}
