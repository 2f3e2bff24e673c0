/*
 * Stand-in for AIDE's debug hook (the IDE the app was written in; not served by any registry).
 * On a device it would stream logcat to the IDE; outside AIDE it does nothing.
 */
package adrt;

import android.content.Context;

public final class ADRTLogCatReader {
    public static void onContext(Context context, String ideName) {
    }
}
