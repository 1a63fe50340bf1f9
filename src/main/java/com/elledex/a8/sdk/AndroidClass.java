/*
 * Connects a Unity game to Android. The game calls CallMethod with a method name and a string
 * parameter, and CallMethod hands them to a static handler whose answer always comes back as a
 * string. OnMessage sends text the other way, to the Unity object GameMainLoop. Handlers read
 * device state, start intents and web views, or forward lifecycle and account calls to SDKClass,
 * and most of them work through UnityPlayer.currentActivity. Post requests go to one
 * AndroidPostThread, started on first use and kept in a static field.
 */
package com.elledex.a8.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class AndroidClass extends Activity {
	static {
		// These loads run when the class is first initialised, so the two native methods at the
		// end can only be called after the libraries are in memory.
		System.loadLibrary("lzma");
		System.loadLibrary("tolua");
	}
	
	/// 向Unity发送消息
	public static void OnMessage(String strMessage)
	{
		Log.d("OnMessage", strMessage);
		// UnitySendMessage delivers the string to the method OnPlatformMessage on the scene object
		// GameMainLoop, so both names must match the Unity side.
		UnityPlayer.UnitySendMessage("GameMainLoop", "OnPlatformMessage", strMessage);
	}

	public static String CallMethod(String methodName, String param)
	{
		// Method names not listed in the switch fall through and return "false". A null methodName
		// throws NullPointerException, because Java's string switch calls hashCode on it.
		String _result = "false";
		switch (methodName) {
			case "DataPath": _result = DataPath(); break;
			case "SetPostURL": _result = SetPostURL(param); break;
			case "PostInfo": _result = PostInfo(param); break;
			case "PackageName": _result = PackageName(param); break;
			case "InitAssetManager": _result = InitAssetManager(); break;
			case "Init": _result = Init(param); break;
			case "InitComplete": _result = InitComplete(param); break;
			case "Login": _result = Login(); break;
			case "Logout": _result = Logout(); break;
			case "MakeOrder": _result = MakeOrder(param); break;
			case "Buy": _result = Buy(param); break;
			case "ExitSDK": _result = ExitSDK(); break;
			case "AvailMemory": _result = AvailMemory(param); break;
			case "OpenURL": _result = OpenURL(param); break;
			case "DeviceGUID": _result = DeviceGUID(); break;
			case "ExitAndRestart": _result = ExitAndRestart(param); break;
			case "UnzipStart": _result = UnzipStart(param); break;
			case "UnzipFinish": _result = UnzipFinish(param); break;
			case "UpdateStart": _result = UpdateStart(param); break;
			case "UpdateComplete": _result = UpdateComplete(param); break;
			case "ClickEnter": _result = ClickEnter(param); break;
			case "SelectServer": _result = SelectServer(param); break;
			case "OpenCreateRolePage": _result = OpenCreateRolePage(param); break;
			case "CreateRole": _result = CreateRole(param); break;
			case "EnterGame": _result = EnterGame(param); break;
			case "LevelUpdate": _result = LevelUpdate(param); break;
			case "SetChannelID": _result = SetChannelID(param); break;
			case "SetSdk": _result = SetSdk(param); break;
			case "GetSdk": _result = GetSdk(); break;
			case "ThirdPlatform": _result = ThirdPlatform(); break;
			case "GetBattery": _result = GetBattery(); break;
			case "SetBrightness": _result = SetBrightness(param); break;
			case "GetGameCfg": _result = GetGameCfg(); break;
			case "GetFileFromAsset": _result = GetFileFromAsset(param); break;
			case "GetDeviceFreeSpace": _result = GetDeviceFreeSpace(); break;
			case "GetSDCardFreeSpace": _result = GetSDCardFreeSpace(); break;
			case "GetNetWorkType": _result = GetNetWorkType(); break;
			case "GetDeviceModel": _result = GetDeviceModel(); break;
			case "Device": _result = Device(); break;
			case "GotoPermissionManager": _result = GotoPermissionManager(); break;
			case "GetPartnerId": _result = GetPartnerId(); break;
			case "GetPackageName": _result = GetPackageName(); break;
			case "GetGameIsTiShen": _result = GetGameIsTiShen(); break;
			case "ExendedFunction": _result = ExendedFunction(param); break;
			case "ClipBoardPaste": _result = ClipBoardPaste(param); break;
			case "ClipBoardCopy": _result = ClipBoardCopy(param); break;
			case "GetAppVersion": _result = GetAppVersion(); break;
			case "GuideComplete": _result = GuideComplete(param); break;
			case "GetOBBPath": _result = GetOBBPath(); break;
			// This case is handled inline: it only logs and answers "true".
			case "ApplyRecordAudioPermission":
				Log.d("Unity", "ApplyRecordAudioPermission000000");
				_result = "true";
				break;
			case "OpenWebView": _result = OpenWebView(param); break;
		}
		
		return _result;
	}
	
	public static String DataPath()
	{
		String path = "";
		Log.d("Unity", "Get DataPath====");
		// App-specific external storage is preferred, and the internal files directory is used
		// when getExternalFilesDir returns null. With no current activity the result is an empty
		// string.
		if(UnityPlayer.currentActivity!= null)
		{
			if(UnityPlayer.currentActivity.getExternalFilesDir(null) != null) {
				path = UnityPlayer.currentActivity.getExternalFilesDir(null).getAbsolutePath();
			} else {
				path = UnityPlayer.currentActivity.getFilesDir().getAbsolutePath();
			}
		}
		else
		{
			return "";
		}
		
		// A trailing separator is added so callers can append file names directly, e.g.
		// ".../files" becomes ".../files/".
		if( !(path.endsWith("/") || path.endsWith("\\")) )
		{
			path += "/";
		}
		return path;
	}
	
	
	///////////// Android Post 插件的相关接口
	static AndroidPostThread thread=null;

	/**
	 * AndroidPostThread reads SDKClass.m_strPostURL on every send, so a new URL applies to the
	 * next queued post without restarting the thread.
	 */
	public static String SetPostURL(String postUrl)
	{
		Log.d("Unity", "SetPostURL====" + postUrl);

		SDKClass.m_strPostURL = postUrl;
		return "true";
	}
	
	public static String PostInfo(String info)
	{
		Log.d("Unity", "Send Post: " + info);

		// The post thread is created and started on the first post only, and every later post
		// reuses it.
		if(thread==null)
		{
			thread = new AndroidPostThread();
			thread.start();
		}
		// Every request starts with the fields os=1, channel, imei and package, and the caller's
		// own fields follow them.
		ArrayList<BasicNameValuePair> m_pairs = new ArrayList<BasicNameValuePair>();
		m_pairs=thread.AddString(m_pairs, "os", "1");
		m_pairs=thread.AddString(m_pairs, "channel",SDKClass.ChannelID());
		m_pairs=thread.AddString(m_pairs, "imei", DeviceGUID());
		m_pairs=thread.AddString(m_pairs, "package", GetPackageName());
        // info holds key:value entries separated by semicolons, and each entry is split at its
        // first colon. For example, "lv:10;name:a:b" adds lv=10 and name=a:b, while an entry with
        // no colon, or with the colon first, is dropped.
        String[] strData = info.split(";");
        for(int i = 0; i < strData.length; i++){
        	int nIndex = strData[i].indexOf(":");
        	if(nIndex > 0){
        		m_pairs=thread.AddString(m_pairs,strData[i].substring(0, nIndex), strData[i].substring(nIndex + 1));
        	}
        }
		// This call only queues the pairs. The HTTP request happens later on the post thread, so
		// "true" does not mean the data was sent.
		thread.AddPostInfo(m_pairs);

		return "true";
	}
	
	
	/// 返回当前应用的包名
	public static String PackageName(String param)
	{
		return UnityPlayer.currentActivity.getBaseContext().getPackageName();
	}
	
	
	public static String InitAssetManager()
	{
		// The same AssetManager is passed to both native entry points so native code can open
		// files packed in the APK assets.
		AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
		SetAssetManager(assetManager);
		LuaSetAssetManager(assetManager);
		return "true";
	}
	
	
	public static String Init(String param)
	{
		return SDKClass.InitFromGame();
	}
	
	public static String InitComplete(String param)
	{
		return SDKClass.InitComplete();
	}

	public static String Login()
	{
		return SDKClass.Login();
	}
	
	public static String Logout()
	{
		return SDKClass.Logout();
	}
	
	public static String MakeOrder(String param)
	{
		return SDKClass.MakeOrder(param);
	}
	
	public static String Buy(String param)
	{
		return SDKClass.Buy(param);
	}
	
	public static String ExitSDK()
	{
		return SDKClass.ExitSDK();
	}
	
	public static String AvailMemory(String param)
	{
		ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mem in place. The integer division then truncates to whole
        // megabytes, e.g. 1610612736 bytes becomes 1536.
        am.getMemoryInfo(mem);
        //availMem单位是字节，返回MB
        return String.valueOf(mem.availMem / 1024 / 1024);
	}
	
	public static String OpenURL(String param)
	{
		// A parameter starting with http opens in whichever app handles the URL. Any other
		// parameter must have exactly three comma-separated parts, uri,package,class, to target
		// one activity; anything else starts nothing but still returns "true".
		if(param.startsWith("http"))
		{
			Uri uri = Uri.parse(param);
		    Intent i = new Intent(Intent.ACTION_VIEW, uri);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    UnityPlayer.currentActivity.startActivity(i);
		}
		else
		{
			String[] sub = param.split(",");
			if(sub.length == 3)
			{
				Uri uri = Uri.parse(sub[0]);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    i.setClassName(sub[1], sub[2]);
			    UnityPlayer.currentActivity.startActivity(i);
			}
		}
	    return "true";
	}
	
	public static String DeviceGUID()
	{
		return SDKClass.GetDeviceID();
	}
	
	public static String ExitAndRestart(String param)
	{
       // The app's own launch intent is scheduled through AlarmManager 100 ms ahead, and then the
       // process is killed; the system alarm outlives the process and relaunches the app.
       Intent i = UnityPlayer.currentActivity.getBaseContext().getPackageManager()
                 .getLaunchIntentForPackage(UnityPlayer.currentActivity.getBaseContext().getPackageName());
       // FLAG_CANCEL_CURRENT replaces a pending restart left by an earlier call instead of reusing
       // it.
       PendingIntent pending = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
       AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);  
       mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending); 
       
       // No code after this runs, so the caller never receives the return value.
       System.exit(0);
		
       return "true";
	}
    
	
	public static String UnzipStart(String param)
	{
		return SDKClass.UnzipStart();
	}
	
	public static String UnzipFinish(String param)
	{
		return SDKClass.UnzipFinish();
	}
	
	public static String UpdateStart(String param)
	{
		return SDKClass.UpdateStart();
	}
	
	public static String UpdateComplete(String param)
	{
		return SDKClass.UpdateComplete();
	}
	
	public static String ClickEnter(String param)
	{
		return SDKClass.ClickEnter();
	}
	
	public static String SelectServer(String param)
	{
		return SDKClass.SelectServer();
	}
	
	public static String OpenCreateRolePage(String param)
	{
		return SDKClass.OpenCreateRolePage(param);
	}
	
	public static String CreateRole(String param)
	{
		return SDKClass.CreateRole(param);
	}
	
	public static String EnterGame(String param)
	{
		return SDKClass.EnterGame(param);
	}
	
	public static String LevelUpdate(String param)
	{
		return SDKClass.LevelUpdate(param);
	}
	
	public static String SetChannelID(String param)
	{
		Log.d("Unity", "SetChannelID: " + param);

		return SDKClass.SetChannelID(param);
	}
	
	public static String SetSdk(String param)
	{
		return SDKClass.SetSdk(param);
	}

	public static String GetSdk()
	{
		return SDKClass.GetSdk();
	}
	
	public static String ThirdPlatform()
	{
		return SDKClass.ThirdPlatform();
	}
	
	//获取电池电量，返回0-1值
	private static int curBattery=0;
	private static int maxBattery=100;
	/**
	 * Caches the level and scale extras from ACTION_BATTERY_CHANGED broadcasts, and GetBattery
	 * reads these cached values.
	 */
	public static BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {				
				curBattery = intent.getIntExtra("level", 0);
				maxBattery = intent.getIntExtra("scale", 100);
			}
		}
	};
	public static String GetBattery()
	{
		// The value is level divided by scale, e.g. level 45 with scale 100 gives "0.45". Before
		// any broadcast arrives it gives "0.0".
		float power = (float)curBattery/maxBattery;
		return String.valueOf(power);
	}
	
	//设置游戏窗口的亮度
	public static String SetBrightness(String param)
	{
	    // The parameter is parsed on the caller's thread, so a non-numeric one throws here and is
	    // not caught by the handler below. The window change itself has to run on the UI thread.
	    final float value = Float.parseFloat(param);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Window window = UnityPlayer.currentActivity.getWindow();
					WindowManager.LayoutParams lp=window.getAttributes();
					// A value of -1 hands brightness back to the system setting. Any other value
					// at or below zero becomes 1/255 (about 0.0039), and positive values are
					// passed through as the window brightness.
					if(value == -1) {
						lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
					} else {
						lp.screenBrightness = (value <= 0 ? (1f / 255f) : value);
					}
					window.setAttributes(lp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return "true";
	}
	
	//获取游戏所有配置的方法
	static String InputStreamToString(InputStream is)
	{
		// Reads line by line and appends a newline after each line, so non-empty text always ends
		// with "\n" and CRLF endings become LF. Uses the default charset. After a read error it
		// returns what was read so far, and the stream is closed in every case.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try
		{
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	public static String GetFileFromAsset(String filename)
	{
		String content = "";
		
		try
		{
			// A missing asset raises IOException, which is logged, and the caller gets an empty
			// string.
			InputStream is = UnityPlayer.currentActivity.getAssets().open(filename);
			content = InputStreamToString(is);
			is.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	
		return content;
	}
	
	public static String GetGameCfg()
	{
		Log.d("Unity", "GetGameCfg======================");

		// Returns the full text of the asset named game_cfg, or an empty string if it cannot be
		// read.
		return GetFileFromAsset("game_cfg");
	}

	//获取设备和SDCard的可用空间，单位字节
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String GetDeviceFreeSpace()
	{
		long freeSpace = 0;
		try {
			File path = Environment.getDataDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize;
	        long availableBlocks;
	        // API 18 and later use the long getters; older devices use the int ones. The result is
	        // in bytes, e.g. 4096-byte blocks × 1000000 free blocks gives 4096000000, and any
	        // failure reports "0".
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        	blockSize = stat.getBlockSizeLong();
	            availableBlocks = stat.getAvailableBlocksLong();
	        } else {
	        	blockSize = stat.getBlockSize();
	            availableBlocks = stat.getAvailableBlocks();
	        }

	        freeSpace = blockSize * availableBlocks;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return String.valueOf(freeSpace);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String GetSDCardFreeSpace()
	{
		long freeSpace = 0;
		try {
			// Uses the same block arithmetic as GetDeviceFreeSpace, applied to primary external
			// storage.
			File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize;
	        long availableBlocks;
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        	blockSize = stat.getBlockSizeLong();
	            availableBlocks = stat.getAvailableBlocksLong();
	        } else {
	        	blockSize = stat.getBlockSize();
	            availableBlocks = stat.getAvailableBlocks();
	        }

	        freeSpace = blockSize * availableBlocks;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return String.valueOf(freeSpace);
	}
	
	public static String GetNetWorkType()
	{
		// Only a connected Wi-Fi network gives "1". Mobile and other types, no connection, and
		// exceptions all leave the default "2".
		String netType = "2";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = "1";
				} else {
					netType = "2"; //其他网络都返回2
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return netType;
	}
	
	public static String GetDeviceModel()
	{
		String _modelStr = "unknow";
		try {
			// Brand and model are joined by a colon. "unknow" remains only if reading or
			// formatting them throws.
			_modelStr = String.format("%s:%s",android.os.Build.BRAND,android.os.Build.MODEL);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return _modelStr;
	}
	
	public static String Device()
	{
		return "1";
	}

	public static String GotoPermissionManager()
	{
		PermissionManager.jumpPermissionPage();
		return "true";
	}
	
	public static String GetPartnerId()
	{
		return SDKClass.GetPartnerId();
	}
	
	public static String GetPackageName()
	{
		String name = "unknow";
		try
		{
			name = UnityPlayer.currentActivity.getPackageName();
		}
		catch(Exception e)
		{
			Log.e("Unity", e.toString());
		}

		return name;
	}

	public static int shenheState = -1;
	/**
	 * shenheState has three states: a negative value, such as the initial -1, gives "null"; a
	 * positive value gives "true"; zero gives "false".
	 */
	public static String GetGameIsTiShen() {
		return shenheState < 0 ? "null" : (shenheState > 0 ? "true" : "false");
	}
	
	public static String ExendedFunction(String param)
	{
		return SDKClass.ExendedFunction(param);
	}

	public static String ClipBoardCopy(String text)
	{
		ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(CLIPBOARD_SERVICE);
		// Creates a plain-text clip with no label; it replaces whatever the primary clip held.
		ClipData clipData = ClipData.newPlainText(null, text);
		clipboard.setPrimaryClip(clipData);
		return "true";
	}
	
	public static String ClipBoardPaste(String param)
	{
		ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(CLIPBOARD_SERVICE);
		ClipData clipData = clipboard.getPrimaryClip();
		String _content = "";
		// Only the first item is read. An empty or missing clipboard gives an empty string.
		if (clipData != null && clipData.getItemCount() > 0) {
			CharSequence text = clipData.getItemAt(0).getText();
			// 非文本内容（如URI）时getText()返回null
			if (text != null) {
				_content = text.toString();
			}
		}

		return _content;
	}
	
	public static String GetAppVersion()
	{
		// "1.0.0" is returned only when the package lookup throws NameNotFoundException.
		String version = "1.0.0";

		try{
			PackageInfo pg= UnityPlayer.currentActivity.getPackageManager().getPackageInfo(GetPackageName(), 0);
			version = pg.versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	public static boolean isOpenWeb = false;	
	public static String OpenWebView(String param)
	{		    
		Log.d("Unity", "OpenWebView: " + param);
		// The parameter has the form type|url. The pipe is escaped because split takes a regex,
		// and a bare | would split between every character. Parts after the url are ignored.
		String[] strArr = param.split("\\|");
		if(strArr.length < 2)
		{
			Log.d("Unity", "open web param is not have type");
			return "false";
		}
		// A non-numeric type throws NumberFormatException to the caller.
		int type = Integer.parseInt(strArr[0]);
		String url = strArr[1];
		
		// Type 1 opens MyWebView_NoTitle and every other number opens MyWebView. In both cases the
		// URL is handed to the target class's static SetUrl before the activity starts.
		if(type == 1)
		{
			MyWebView_NoTitle.SetUrl(url);
		    Intent intent = new Intent(UnityPlayer.currentActivity, MyWebView_NoTitle.class);
		    UnityPlayer.currentActivity.startActivity(intent);
		}
		else
		{
			MyWebView.SetUrl(url);
		    Intent intent = new Intent(UnityPlayer.currentActivity, MyWebView.class);
		    UnityPlayer.currentActivity.startActivity(intent);
		}
		
		return "true";
	}
	
	public static String GetOBBPath()
	{
		int versionCode = 0;
		try{
			PackageInfo pg = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(GetPackageName(), 0);
			versionCode = pg.versionCode;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Builds the expansion-file path main.<versionCode>.<package>.obb inside the OBB
		// directory, e.g. version 12 of package a.b gives ".../main.12.a.b.obb". The version is 0
		// if the package lookup failed.
		String path = UnityPlayer.currentActivity.getObbDir() + "/main." + versionCode + "." +UnityPlayer.currentActivity.getPackageName()+ ".obb";
		Log.d("Unity", "GetOBBPath===" + path);
		return path;
	}
	
	public static String GuideComplete(String param)
	{
		return SDKClass.GuideComplete(param);
	}
	
	/**
	 * These methods are implemented in the native libraries loaded by the static block. As static
	 * synchronized methods they lock on the class, so calls to either of them never overlap.
	 */
	public static synchronized native void SetAssetManager(AssetManager assetManager);	
	public static synchronized native void LuaSetAssetManager(AssetManager assetManager);
}
