/*
 * Bridges a Unity game to a third-party SDK reached through the WDSdk singleton. Static methods
 * called from the game forward login, logout, role, payment and lifecycle calls to the SDK. One
 * result callback, registered in Init, turns SDK result codes into messages sent back through
 * AndroidClass.OnMessage. Static fields hold the shared state: game and user ids, the cached
 * first-login payload, the channel and sdk tags, and the last order number, so Init must run
 * before the other calls for results to be handled. Most bridge methods return strings such as
 * "true" instead of booleans.
 */
package com.elledex.a8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.qm.proxy.framework.bean.WDPayParam;
import com.qm.proxy.framework.bean.WDRoleParam;
import com.qm.proxy.framework.callback.LCWWResultCallback;
import com.qm.proxy.openapi.WDSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKClass {

    static Toast toast;
    static Toast paytoast;

    /**
     * Only writes to logcat under the "Sdk Log" tag; no toast appears, unlike showPayToast.
     */
    private static void showToast(String msg)
    {
        Log.d("Sdk Log", msg);
    }

    /**
     * Reuses a single Toast. The first call creates it on the current Unity activity, and later
     * calls replace its text and duration, so a new message takes the place of the previous one
     * instead of stacking.
     */
    private static void showPayToast(String msg) {

        if(paytoast == null)
        {
            paytoast = Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT);
        }
        else
        {
            paytoast.setDuration(Toast.LENGTH_SHORT);
            paytoast.setText(msg);
        }
        paytoast.show();
    }

    public static String m_strPostURL = "http://api.studio.example:8123";
    private static String m_channelId = "100";
    private static String m_sdk = "100";
    /**
     * Holds the last order handed to the SDK; Buy compares each incoming order against it to skip
     * a direct repeat. It starts at "0", so an order named "0" would be skipped on the first call.
     */
    private static String m_orderNumber = "0";

    /**
     * Payload from the first successful SDK login; Login replays it once and then clears it.
     */
    private static JSONObject m_loginInfo = null;
    /**
     * Turned false at the first login result, so only that login is cached in m_loginInfo.
     */
    private static boolean m_firstLogin = true;
    private static String userid = "";
    private static String gameid = "";
    /**
     * Adds device type 1 and the device GUID to the payload in place, then sends it to the game as
     * "request|type|json". For example, type "login" yields
     * "request|login|{...,"device":1,"imei":...}". A failed put is only logged, and the message is
     * still sent.
     */
    static void SendLogin(String strType, JSONObject jsonData)
    {
        try {
            jsonData.put("device", 1);
            jsonData.put("imei", AndroidClass.DeviceGUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidClass.OnMessage("request|" + strType + "|" + jsonData.toString());
    }

    /**
     * Kept so the init-failure branch of the callback can retry on the same activity.
     */
    private static AppCompatActivity saveActivity = null;
    /****************************************
    /*                 Public API           *
    /***************************************/

    public static void Init(AppCompatActivity activity, Bundle savedInstanceState){
        saveActivity = activity;
        WDSdk.getInstance().setResultCallback(new LCWWResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                // Codes 1 through 12 and 18 have branches; any other code is ignored.
                switch (code){
                    //初始化成功
                    case 1:
                        showToast("Sdk Init Success:"+data.toString());
                        try {
                            gameid = data.getString("game_id");
                            // Set only after game_id is read; if that key is missing the flag
                            // stays false and InitComplete keeps reporting "false".
                            m_InitComplete = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    //初始化失败
                    case 2:
                        showToast("Sdk Init Fail");
                        // Retries init on every failure with no limit.
                        WDSdk.getInstance().init(saveActivity);
                        break;
                    case 3:
                        showToast("Login Success\u6924\ue0ac\u62f7:");
                        try {
                            // Builds the session payload from the SDK's uid and token, plus the
                            // sdk tag, partner id, package name and the game id stored at init.
                            userid = data.getString("uid");
                            String token = data.getString("token");
                            showToast("userid:"+userid);
                            JSONObject jsonSidData = new JSONObject();
                            jsonSidData.put("sess", token);
                            jsonSidData.put("uid", userid);
                            jsonSidData.put("sdk", m_sdk);
                            jsonSidData.put("partnerid", WDSdk.getInstance().getSdkPartnerid());
                            jsonSidData.put("packagename", UnityPlayer.currentActivity.getPackageName());
                            jsonSidData.put("gameid", gameid);
                            // Only the first login is cached, so Login can replay it to the game
                            // without asking the SDK again.
                            if (m_firstLogin)
                            {
                                m_firstLogin = false;
                                m_loginInfo = jsonSidData;
                            }
                            // Sent on every login, including the first. The cached object and this
                            // one are the same instance, so the device and imei fields added by
                            // SendLogin end up in the cache too.
                            SendLogin("login", jsonSidData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        AndroidClass.OnMessage("loginfailed");
                        showToast("Login Fail");
                        break;
                    case 5:
                        showToast("Switch Account Success");
                        try {
                            userid = data.getString("userid");
                            String account = data.getString("account");
                            String token = data.getString("token");
                            JSONObject jsonSidData = new JSONObject();
                            jsonSidData.put("sess", token);
                            jsonSidData.put("uid", userid);
                            jsonSidData.put("sdk", m_sdk);
                            // After an account switch the game is told to log in again; the new
                            // userid stays in the static field.
                            AndroidClass.OnMessage("relogin");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 6:
                        showToast("Switch Account Fail");
                        break;
                    case 7:
                        showToast("Logout Success");
                        // Dropping the cache makes the next Login go through the SDK instead of
                        // replaying the old session.
                        m_loginInfo = null;
                        AndroidClass.OnMessage("relogin");
                        break;
                    case 8:
                        showToast("Logout Fail");
                        break;
                    case 9:
                        try{
                            String cpOrderNo = data.optString("cpOrderNo");
                            String orderNo = data.optString("orderNo");
                            String amount = data.optString("amount");
                            String extension = data.optString("extension");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        showToast("Pay Sucess:"+data.toString());
                        break;
                    case 10:
                        showToast("Pay Wait");
                        break;
                    case 11:
                        // Failure and cancel use the visible pay toast, while other pay results
                        // are only logged.
                        showPayToast("Pay Fail");
                        break;
                    case 18:
                        showPayToast("Pay Cancel");
                        break;
                    case 12:
                        showToast("Exit Game");
                        AndroidClass.OnMessage("exitgame");
                        break;
                }
            }
        });

        // Order matters: init, then onCreate with the saved state, then the splash log call.
        WDSdk.getInstance().init(activity);
        WDSdk.getInstance().onCreate(savedInstanceState);
        WDSdk.getInstance().splashLog();
    }

    public static String InitFromGame(){
        return "true";
    }

    /**
     * Set by the init-success branch of the callback and polled by the game through InitComplete.
     */
    public static boolean m_InitComplete=false;
    public static String InitComplete()
    {
        return m_InitComplete ? "true":"false";
    }

    /**
     * Each lifecycle method below passes its Android event straight to the SDK singleton; the
     * activity argument is not passed on.
     */
    public static void Start(Activity activity)
    {
        WDSdk.getInstance().onStart();
    }

    public static void Pause(Activity activity)
    {
        WDSdk.getInstance().onPause();
    }

    public static void Resume(Activity activity)
    {
        WDSdk.getInstance().onResume();
    }

    public static void Destroy(Activity activity)
    {
        WDSdk.getInstance().onDestroy();
    }

    public static void Stop(Activity activity)
    {
        WDSdk.getInstance().onStop();
    }

    public static void Restart(Activity activity)
    {
        WDSdk.getInstance().onRestart();
    }

    public static void SaveInstanceState(Activity activity, Bundle outState){
        WDSdk.getInstance().onSaveInstanceState(outState);
    }

    public static void NewIntent(Activity activity, Intent intent){
        WDSdk.getInstance().onNewIntent(intent);
    }

    public static void ActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        WDSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void ConfigurationChanged(Activity activity, Configuration newConfig){
        WDSdk.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Returns the SDK's answer, so the SDK decides whether the key event counts as handled.
     */
    public static boolean KeyDown(Activity activity, int keyCode, KeyEvent event){
        return WDSdk.getInstance().onKeyDown(keyCode,event);
    }

    /**
     * Marks the exit as started by the game, then posts "tryexitMessage" on the UI thread. It
     * returns "false" at once, before that message is delivered.
     */
    public static String ExitSDK()
    {
        WDSdk.getInstance().setIsCpExitGame(true);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidClass.OnMessage("tryexitMessage");
            }
        });
        return "false";
    }

    public static void ShowLogo(Activity activity)
    {

    }

    //用户登录
    public static String Login() {

        if (m_loginInfo != null)
        {
            try {
                m_loginInfo.put("sdk", m_sdk);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SendLogin("login", m_loginInfo);
            // Cleared so that only the first Login after the initial SDK login replays the cache;
            // later calls go to the SDK.
            m_loginInfo = null;

            WDSdk.getInstance().gameServicesLog();
        } else {
            WDSdk.getInstance().login();
        }
        return "true";
    }

    public static String Logout() {
        WDSdk.getInstance().logout();
        return "true";
    }

    public static String OpenCreateRolePage(String params) {
        return "true";
    }

    /**
     * If a key is missing, parsing stops at that field and the partly filled role param is still
     * sent to the SDK.
     */
    public static String CreateRole(String jsonString) {
        WDRoleParam roleParam = new WDRoleParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            roleParam.setRoleId(json.getString("role_id"));//游戏内角色ID
            roleParam.setRoleName(json.getString("role_name"));//游戏内角色名
            roleParam.setRoleLevel(json.getString("role_level"));//游戏内角色等级
            roleParam.setServerId(json.getString("server_id"));//游戏内区服id
            roleParam.setServerName(json.getString("server_name"));//游戏内区服名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDSdk.getInstance().createRole(roleParam);
        return "true";
    }

    /**
     * Parses the same five role fields as CreateRole and reports the role entering the game.
     */
    public static String EnterGame(String jsonString){
        WDRoleParam roleParam = new WDRoleParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            roleParam.setRoleId(json.getString("role_id"));//游戏内角色ID
            roleParam.setRoleName(json.getString("role_name"));//游戏内角色名
            roleParam.setRoleLevel(json.getString("role_level"));//游戏内角色等级
            roleParam.setServerId(json.getString("server_id"));//游戏内区服id
            roleParam.setServerName(json.getString("server_name"));//游戏内区服名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDSdk.getInstance().enterGame(roleParam);
        return "true";
    }

    public static String UnzipStart(){
        return "true";
    }

    public static String UnzipFinish(){
        return "true";
    }
    //更新开始
    public static String UpdateStart()
    {
        WDSdk.getInstance().checkGameUpdateLog();
        return "true";
    }

    //更新完成
    public static String UpdateComplete()
    {
        WDSdk.getInstance().loadGameResLog();
        return "true";
    }

    //点击进入游戏
    public static String ClickEnter(){
        return "true";
    }
    //选择区服
    public static String SelectServer()
    {
        WDSdk.getInstance().gameServicesLog();
        return "true";
    }

    //角色达到指定等级
    public static String LevelUpdate(String jsonString) {
        WDRoleParam roleParam = new WDRoleParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            roleParam.setRoleId(json.getString("role_id"));//游戏内角色ID
            roleParam.setRoleName(json.getString("role_name"));//游戏内角色名
            roleParam.setRoleLevel(json.getString("role_level"));//游戏内角色等级
            roleParam.setServerId(json.getString("server_id"));//游戏内区服id
            roleParam.setServerName(json.getString("server_name"));//游戏内区服名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDSdk.getInstance().roleUpLevel(roleParam);
        return "true";
    }

    public static String GameCenter()
    {
        return "true";
    }

    /**
     * Builds an order request for the game: it copies "id" from the input and adds device 1, the
     * channel, the sdk tag and the device GUID. With default tags, {"id":"7"} becomes
     * {"id":"7","device":1,"channelId":"100","sdk":"100","imei":...}. On bad input it returns the
     * fields added before the failure, possibly "{}".
     */
    public static String MakeOrder(String jsonString) {
        JSONObject json = new JSONObject();
        try {
            JSONObject jsonData = new JSONObject(jsonString);
            json.put("id", jsonData.getString("id"));
            json.put("device", 1);
            json.put("channelId", m_channelId);
            json.put("sdk", m_sdk);
            json.put("imei", AndroidClass.DeviceGUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String Buy(String jsonString)
    {
        String _order = "";
        // The game's "order" value fills both the bill number and the extension field.
        WDPayParam payParam = new WDPayParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            payParam.setCpBill(json.getString("order"));//储值订单号
            payParam.setProductId(json.getString("item_id"));//商品id
            payParam.setProductName(json.getString("item_name"));//商品名称
            payParam.setProductDesc(json.getString("item_desc"));//商品描述
            payParam.setServerId(json.getString("server_id"));//游戏内区服id

            payParam.setServerName(json.getString("server_name"));//游戏内区服名称
            payParam.setRoleId(json.getString("role_id"));//游戏内角色ID
            payParam.setRoleName(json.getString("role_name"));//游戏内角色名
            payParam.setRoleLevel(json.getString("role_level"));//游戏内角色等级

            payParam.setVip(json.getString("viplevel"));
            payParam.setPrice(json.getString("item_price"));
            payParam.setExtension(json.getString("order"));
            payParam.setPayNotifyUrl("");
            _order = json.getString("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged before the repeat check, so skipped repeats are still logged.
        AndroidClass.PostInfo("Charge:Call Sdk Charge Order" + _order);
        // skip a repeated request for the same order
        if (!_order.equals(m_orderNumber))
        {
            m_orderNumber = _order;
            WDSdk.getInstance().pay(payParam);
        }
        return "true";
    }

    public static String ThirdPlatform()
    {
        return "true";
    }

    /**
     * The channel set here is read by MakeOrder and ChannelID.
     */
    public static String SetChannelID(String channelId)
    {
        m_channelId = channelId;
        return "true";
    }

    public static String ChannelID()
    {
        return m_channelId;
    }

    /**
     * The sdk tag set here goes into login payloads and MakeOrder requests.
     */
    public static String SetSdk(String sdk)
    {
        m_sdk = sdk;
        return "true";
    }

    public static String GetSdk()
    {
        return m_sdk;
    }

    public static String GetPartnerId()
    {
        return WDSdk.getInstance().getSdkPartnerid();
    }

    public static String GetPackageName()
    {
        return UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * The params are only logged; every call opens the SDK's customer service.
     */
    public static String ExendedFunction(String params){

        Log.d("Unity","call ExtendedFunction" +params);
        WDSdk.getInstance().goCustomerService();

        return "true";
    }

    /**
     * Same role parsing as CreateRole; reports that the tutorial is finished.
     */
    public static String GuideComplete(String jsonString){
        WDRoleParam roleParam = new WDRoleParam();
        try {
            JSONObject json = new JSONObject(jsonString);
            roleParam.setRoleId(json.getString("role_id"));//游戏内角色ID
            roleParam.setRoleName(json.getString("role_name"));//游戏内角色名
            roleParam.setRoleLevel(json.getString("role_level"));//游戏内角色等级
            roleParam.setServerId(json.getString("server_id"));//游戏内区服id
            roleParam.setServerName(json.getString("server_name"));//游戏内区服名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDSdk.getInstance().reportFinishGuide(roleParam);
        return "true";
    }

    public static String GetDeviceID()
    {
       // Comes from the SDK, while request payloads use AndroidClass.DeviceGUID.
       return WDSdk.getInstance().getUUID();
    }

    public static String OpenGetPermission(){
        // Only triggers the SDK's permission log call and reports "true".
        WDSdk.getInstance().getPermissonLog();
        return "true";
    }
}
