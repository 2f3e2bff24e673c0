/*
 * Stand-in for the Pgyer SDK's update check (not served by any registry; its server can't be had).
 * The latest release this machine holds is files/pgyer/update.json in the app's files folder,
 * {"data":{"versionCode":..,"versionName":..,"releaseNote":..,"downloadURL":..}}; when its
 * versionCode is above the installed one the listener gets that JSON, else no update.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class PgyUpdateManager {
    public static void register(Activity activity, final UpdateManagerListener listener) {
        String latest = null;
        try {
            File file = new File(new File(activity.getFilesDir(), "pgyer"), "update.json");
            if (file.exists()) {
                String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                if (new JSONObject(json).getJSONObject("data").getInt("versionCode") > installed) latest = json;
            }
        } catch (Exception e) {
            latest = null;
        }
        final String result = latest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == null) listener.onNoUpdateAvailable();
            else listener.onUpdateAvailable(result);
        });
    }
}
