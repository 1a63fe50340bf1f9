/*
 * Hosts the Unity player and passes each callback it overrides (lifecycle, saved state, new
 * intents, activity results, configuration changes and key presses) to the matching static
 * SDKClass method, with itself as the first argument. From onCreate to onDestroy it also keeps
 * AndroidClass.mBatInfoReveiver subscribed to battery-change broadcasts.
 */
package com.elledex.a8.sdk;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: creates the Unity player, starts the SDK and forwards its lifecycle to SDKClass.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and kept for the activity's whole life; protected, so subclasses
     * can reach it.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right away; the matching unregister is in onDestroy.
        registerReceiver(AndroidClass.mBatInfoReveiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        SDKClass.Init(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKClass.Start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKClass.Pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKClass.Resume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKClass.Stop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKClass.Restart(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before SDKClass.Destroy and the super call; after this, StartTest expects
        // GetBattery to keep the last level it saw.
        unregisterReceiver(AndroidClass.mBatInfoReveiver);
        SDKClass.Destroy(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKClass.SaveInstanceState(this, outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKClass.NewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKClass.ActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKClass.ConfigurationChanged(this, newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees the key first; because || short-circuits, the default handling runs only
        // when SDKClass.KeyDown returns false.
        return SDKClass.KeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
