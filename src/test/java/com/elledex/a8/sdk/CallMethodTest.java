/*
 * Robolectric tests that call AndroidClass.CallMethod by name with string arguments against a
 * MainActivity set up fresh for each test. Answers come back as strings, with "true" and "false"
 * as flags. Effects are checked through lines logged under the WDSdk tag, toasts, started intents,
 * shadowed system services and a local HTTP server. Messages to the game are read with
 * StartTest.lastMessage, and StartTest.idle runs work queued on the main thread before asserts
 * look for its results.
 */
package com.elledex.a8.sdk;

import static com.elledex.a8.sdk.StartTest.idle;
import static com.elledex.a8.sdk.StartTest.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The jobs the game reaches through AndroidClass.CallMethod, with MainActivity started. */
@RunWith(RobolectricTestRunner.class)
public class CallMethodTest {
    /**
     * Set up anew by start before each test.
     */
    MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so SDKClass.Init has already run; idle then
        // delivers the SDK answers that were posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Reports go to this machine, where nothing listens unless a test serves.
        AndroidClass.CallMethod("SetPostURL", "http://127.0.0.1:9/");
    }

    /**
     * Returns the first WDSdk-tagged message that starts with the call name, or null when there is
     * none; because it takes the first match, a repeated call is matched by its earliest line.
     */
    static String sdkLog(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WDSdk")) {
            if (item.msg.startsWith(call)) return item.msg;
        }
        return null;
    }

    @Test
    public void postInfoSendsTheFormToThePostUrl() throws Exception {
        CompletableFuture<String> received = new CompletableFuture<>();
        // Flips only once, on the first form post, so exactly one post goes unanswered;
        // compareAndSet keeps it to one.
        AtomicBoolean dropped = new AtomicBoolean();
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // when the post URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // the first post of the form gets no answer, so it must be sent again
            if (body.contains("lv=") && dropped.compareAndSet(false, true)) {
                // Closing without sending headers ends the exchange with no response, so the
                // client sees this post fail.
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // Completed only after the reply has been sent, and only for the form, so other posts
            // to this server are answered but not recorded.
            if (body.contains("lv=")) received.complete(body);
        });
        server.start();
        try {
            AndroidClass.CallMethod("SetPostURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
            AndroidClass.CallMethod("SetChannelID", "77");
            // The argument is ;-separated key:value pairs. The expected body shows the split at
            // the first colon (lv keeps 12:3), shows that neither the entry without a colon nor
            // the one with an empty key is sent, and shows os, channel, imei and package placed
            // before the game's pairs.
            assertEquals("true", AndroidClass.CallMethod("PostInfo", "lv:12:3;nocolon;:novalue"));
            // get waits up to 30 seconds, which leaves room for the post to be sent again after
            // the dropped first one; a timeout fails the test.
            assertEquals("os=1&channel=77&imei=" + AndroidClass.DeviceGUID() + "&package=com.elledex.a8.sdk&lv=12:3",
                    URLDecoder.decode(received.get(30, TimeUnit.SECONDS), "UTF-8"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void makeOrderAddsTheChannelSettings() throws Exception {
        AndroidClass.CallMethod("SetChannelID", "88");
        AndroidClass.CallMethod("SetSdk", "9");
        // The order JSON comes back with its id kept and device, channelId, sdk and imei added
        // from the current settings.
        JSONObject order = new JSONObject(AndroidClass.CallMethod("MakeOrder", "{\"id\":\"p1\"}"));
        assertEquals("p1", order.getString("id"));
        assertEquals(1, order.getInt("device"));
        assertEquals("88", order.getString("channelId"));
        assertEquals("9", order.getString("sdk"));
        assertEquals(AndroidClass.DeviceGUID(), order.getString("imei"));
        // Without an "id" key MakeOrder returns {}, dropping the other fields.
        assertEquals("{}", AndroidClass.CallMethod("MakeOrder", "{\"other\":1}"));
    }

    @Test
    public void buyPaysOncePerOrder() {
        String buy = "{\"order\":\"o-1\",\"item_id\":\"i1\",\"item_name\":\"gems\",\"item_desc\":\"60 gems\","
                + "\"server_id\":\"s1\",\"server_name\":\"one\",\"role_id\":\"r1\",\"role_name\":\"hero\","
                + "\"role_level\":\"5\",\"viplevel\":\"2\",\"item_price\":\"6\"}";
        // Buy answers "true" at once; the SDK's pay result (code 11) is posted to the main looper,
        // so idle must run before the toast and the Unity log exist.
        assertEquals("true", AndroidClass.CallMethod("Buy", buy));
        idle();
        // Each game field fills one pay field and the order id fills both cpBill and extension;
        // payNotifyUrl= with nothing after it means an empty string, since null would print as
        // "null".
        assertEquals("pay cpBill=o-1 productId=i1 productName=gems productDesc=60 gems serverId=s1 serverName=one"
                + " roleId=r1 roleName=hero roleLevel=5 vip=2 price=6 extension=o-1 payNotifyUrl=", sdkLog("pay"));
        assertEquals("Pay Fail", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(item -> item.msg.equals("Send Post: Charge:Call Sdk Charge Ordero-1")));

        // Cleared so that sdkLog sees only the second attempt; a repeated order id must not reach
        // pay again.
        ShadowLog.clear();
        AndroidClass.CallMethod("Buy", buy);
        idle();
        assertNull(sdkLog("pay"));
    }

    @Test
    public void exitSdkHandsTheExitToTheGame() {
        // ExitSDK answers "false", calls setIsCpExitGame(true) and sends tryexitMessage to the
        // game.
        assertEquals("false", AndroidClass.CallMethod("ExitSDK", ""));
        assertEquals("setIsCpExitGame true", sdkLog("setIsCpExitGame"));
        assertEquals("tryexitMessage", lastMessage());
    }

    @Test
    public void roleReportsGiveTheSdkTheRoleFields() {
        String role = "{\"role_id\":\"r1\",\"role_name\":\"hero\",\"role_level\":\"7\",\"server_id\":\"s1\",\"server_name\":\"one\"}";
        String fields = " roleId=r1 roleName=hero roleLevel=7 serverId=s1 serverName=one";
        // Each pair is a CallMethod name and the WDSdk method it should reach; all four log the
        // same role fields in the same order.
        for (String[] call : new String[][] {{"CreateRole", "createRole"}, {"EnterGame", "enterGame"},
                {"LevelUpdate", "roleUpLevel"}, {"GuideComplete", "reportFinishGuide"}}) {
            assertEquals("true", AndroidClass.CallMethod(call[0], role));
            assertEquals(call[1] + fields, sdkLog(call[1]));
        }
        ShadowLog.clear();
        AndroidClass.CallMethod("CreateRole", "{\"role_id\":\"r2\",\"role_level\":\"7\"}");
        // A role with missing keys still reaches createRole; the expected line shows every field
        // after roleId as null, role_level included.
        assertEquals("createRole roleId=r2 roleName=null roleLevel=null serverId=null serverName=null", sdkLog("createRole"));
    }

    @Test
    public void progressLogsReachTheSdk() {
        for (String name : new String[] {"OpenCreateRolePage", "UnzipStart", "UnzipFinish", "UpdateStart",
                "UpdateComplete", "ClickEnter", "SelectServer", "ThirdPlatform", "ExendedFunction",
                "ApplyRecordAudioPermission"}) {
            // Each name must be known to CallMethod, which answers "false" for unknown names (see
            // StartTest).
            assertEquals(name, "true", AndroidClass.CallMethod(name, ""));
        }
        // These two are called on SDKClass directly and also answer "true".
        assertEquals("true", SDKClass.OpenGetPermission());
        assertEquals("true", SDKClass.GameCenter());
        // Each of these SDK calls must have been logged at least once by the calls above.
        for (String call : new String[] {"checkGameUpdateLog", "loadGameResLog", "gameServicesLog",
                "goCustomerService", "getPermissonLog"}) {
            assertEquals(call, sdkLog(call));
        }
    }

    @Test
    public void channelSettingsAndDeviceIdentity() {
        assertEquals("true", AndroidClass.CallMethod("SetChannelID", "66"));
        assertEquals("66", SDKClass.ChannelID());
        assertEquals("true", AndroidClass.CallMethod("SetSdk", "12"));
        assertEquals("12", AndroidClass.CallMethod("GetSdk", ""));
        // Matches the partner id of "1" that WDSdk returns.
        assertEquals("1", AndroidClass.CallMethod("GetPartnerId", ""));
        assertEquals(SDKClass.GetDeviceID(), AndroidClass.CallMethod("DeviceGUID", ""));
        assertEquals("1", AndroidClass.CallMethod("Device", ""));
        // Brand and model joined by a colon.
        assertEquals(Build.BRAND + ":" + Build.MODEL, AndroidClass.CallMethod("GetDeviceModel", ""));
    }

    @Test
    public void pathsAndPackageComeFromTheActivityAndManifest() {
        String dataPath = AndroidClass.CallMethod("DataPath", "");
        // DataPath is the external files directory with a trailing slash, which getAbsolutePath
        // does not add.
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/", dataPath);
        assertEquals("com.elledex.a8.sdk", AndroidClass.CallMethod("PackageName", ""));
        assertEquals("com.elledex.a8.sdk", AndroidClass.CallMethod("GetPackageName", ""));
        assertEquals("1.0.0", AndroidClass.CallMethod("GetAppVersion", ""));
        // Follows Android's main.<versionCode>.<package>.obb expansion-file name inside the
        // activity's OBB directory.
        assertEquals(activity.getObbDir() + "/main.1.com.elledex.a8.sdk.obb", AndroidClass.CallMethod("GetOBBPath", ""));
    }

    /** Records the two native calls, which the game's libraries hold. */
    @Implements(AndroidClass.class)
    public static class ShadowAndroidClass {
        /**
         * Static fields hold what the last call stored; nothing resets them between tests.
         */
        static AssetManager assetManager, luaAssetManager;

        @Implementation
        protected static void SetAssetManager(AssetManager manager) { assetManager = manager; }

        @Implementation
        protected static void LuaSetAssetManager(AssetManager manager) { luaAssetManager = manager; }
    }

    @Test
    @Config(shadows = ShadowAndroidClass.class)
    public void initAssetManagerHandsTheAssetsToBothLibraries() {
        assertEquals("true", AndroidClass.CallMethod("InitAssetManager", ""));
        // assertSame requires the activity's own AssetManager object, not just an equal one.
        assertSame(activity.getAssets(), ShadowAndroidClass.assetManager);
        assertSame(activity.getAssets(), ShadowAndroidClass.luaAssetManager);
    }

    @Test
    public void assetsAreReadAsText() throws Exception {
        try (InputStream cfg = activity.getAssets().open("game_cfg")) {
            String expected = new String(cfg.readAllBytes(), StandardCharsets.UTF_8);
            // Confirms that the asset exists and is not empty, so the next assert cannot pass on
            // two empty strings.
            assertTrue(expected.contains("channel_id="));
            assertEquals(expected, AndroidClass.CallMethod("GetGameCfg", ""));
        }
        // A missing asset gives an empty string instead of an exception.
        assertEquals("", AndroidClass.CallMethod("GetFileFromAsset", "no_such_asset"));
    }

    @Test
    public void memoryAndFreeSpace() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 300L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 300 * 1024 * 1024 available bytes are reported as "300", that is, bytes divided by 1024
        // * 1024.
        assertEquals("300", AndroidClass.CallMethod("AvailMemory", ""));

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1500000, 1000000);
        // Robolectric's StatFs uses 4096-byte blocks, and 1000000 available blocks * 4096 =
        // 4096000000; the 1500000 free blocks are not used.
        assertEquals("4096000000", AndroidClass.CallMethod("GetDeviceFreeSpace", ""));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);
        // In the same way, 25 available blocks * 4096 = 102400 bytes.
        assertEquals("102400", AndroidClass.CallMethod("GetSDCardFreeSpace", ""));
    }

    @Test
    public void networkTypeIsOneOnlyOnWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", AndroidClass.CallMethod("GetNetWorkType", ""));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("2", AndroidClass.CallMethod("GetNetWorkType", ""));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Wifi gives "1", while mobile and no active network both give "2".
        assertEquals("2", AndroidClass.CallMethod("GetNetWorkType", ""));
    }

    @Test
    public void brightnessKeepsTheScreenFromGoingDark() {
        // Each pair is an input and the screenBrightness it must produce: -1 passes through, 0 is
        // raised to 1/255 and 0.5 is kept.
        float[][] cases = {{-1f, -1f}, {0f, 1f / 255f}, {0.5f, 0.5f}};
        for (float[] c : cases) {
            assertEquals("true", AndroidClass.CallMethod("SetBrightness", String.valueOf(c[0])));
            // Runs the work queued on the main thread before the window attributes are read.
            idle();
            assertEquals(c[1], activity.getWindow().getAttributes().screenBrightness, 0f);
        }
        try {
            // CallMethod does not catch this: a non-numeric level reaches the caller as a
            // NumberFormatException.
            AndroidClass.CallMethod("SetBrightness", "bright");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void openUrlStartsTheViewer() {
        // A plain URL gives an ACTION_VIEW intent with that URL as its data.
        assertEquals("true", AndroidClass.CallMethod("OpenURL", "https://game.example/news"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());

        // With commas the text is uri,package,class, and the started intent names that class as
        // its component.
        assertEquals("true", AndroidClass.CallMethod("OpenURL", "market://details,com.store,com.store.Main"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details", app.getDataString());
        assertEquals("com.store.Main", app.getComponent().getClassName());

        // With only two comma parts nothing is started, yet the call still answers "true".
        assertEquals("true", AndroidClass.CallMethod("OpenURL", "market://details,com.store"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openWebViewLoadsTheUrlInTheChosenView() {
        // The argument is mode|url: mode 1 starts MyWebView_NoTitle and mode 2 starts MyWebView.
        assertEquals("true", AndroidClass.CallMethod("OpenWebView", "1|https://game.example/notice"));
        Intent noTitle = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebView_NoTitle.class.getName(), noTitle.getComponent().getClassName());
        // Building the activity from the started intent runs MyWebView.onCreate, which loads the
        // URL kept by SetUrl, so OpenWebView must have stored it before the start.
        MyWebView view = Robolectric.buildActivity(MyWebView_NoTitle.class, noTitle).setup().get();
        assertEquals("https://game.example/notice", shadowOf(webView(view)).getLastLoadedUrl());
        // The NoTitle variant has no action bar, while the titled one shows one (checked below).
        assertNull(view.getSupportActionBar());

        assertEquals("true", AndroidClass.CallMethod("OpenWebView", "2|https://game.example/help"));
        Intent titled = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), titled.getComponent().getClassName());
        view = Robolectric.buildActivity(MyWebView.class, titled).setup().get();
        assertEquals("https://game.example/help", shadowOf(webView(view)).getLastLoadedUrl());
        assertTrue(view.getSupportActionBar().isShowing());

        // Without a mode and '|' the call answers "false".
        assertEquals("false", AndroidClass.CallMethod("OpenWebView", "https://game.example/help"));
    }

    static WebView webView(MyWebView view) {
        // setContentView makes the WebView the only child of android.R.id.content, so child 0 is
        // the WebView.
        return (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void permissionManagerOpensThisAppsSettings() {
        assertEquals("true", AndroidClass.CallMethod("GotoPermissionManager", ""));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // package: followed by the package name, as PermissionManager builds it with
        // Uri.fromParts.
        assertEquals("package:com.elledex.a8.sdk", settings.getDataString());
    }

    @Test
    public void clipboardRoundTrip() {
        // Before anything is copied, a paste gives an empty string.
        assertEquals("", AndroidClass.CallMethod("ClipBoardPaste", ""));
        assertEquals("true", AndroidClass.CallMethod("ClipBoardCopy", "invite-42"));
        assertEquals("invite-42", AndroidClass.CallMethod("ClipBoardPaste", ""));
    }

    @Test
    public void tiShenStateHasThreeValues() {
        int[] states = {-1, 1, 0};
        String[] results = {"null", "true", "false"};
        for (int i = 0; i < states.length; i++) {
            // The field is set directly, which works because it is static and visible in this
            // package; -1, 1 and 0 give "null", "true" and "false".
            AndroidClass.shenheState = states[i];
            assertEquals(results[i], AndroidClass.CallMethod("GetGameIsTiShen", ""));
        }
    }
}
