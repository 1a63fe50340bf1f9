/*
 * Sends the user to the system's application-details screen for the running package, using a
 * package: URI built from UnityPlayer.currentActivity.
 */
package com.elledex.a8.sdk;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    /** Opens this app's settings page, where its permissions are granted. */
    public static void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
        UnityPlayer.currentActivity.startActivity(intent);
    }
}
