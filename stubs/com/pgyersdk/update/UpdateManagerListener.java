/*
 * Stand-in for the Pgyer SDK's update callback (see PgyUpdateManager.java).
 */
package com.pgyersdk.update;

public abstract class UpdateManagerListener {
    public abstract void onNoUpdateAvailable();

    public abstract void onUpdateAvailable(String result);
}
