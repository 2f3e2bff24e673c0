/*
 * Stand-in for the Bmob SDK (cn.bmob.v3, a cloud backend; neither the SDK nor its cloud is served
 * here). initialize points the local store (BmobStore) at the app's files folder.
 */
package cn.bmob.v3;

import android.content.Context;

public final class Bmob {
    public static void initialize(Context context, String appId) {
        BmobStore.init(context.getApplicationContext());
    }
}
