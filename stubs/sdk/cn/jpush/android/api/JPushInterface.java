// Stand-in for the JPush SDK: keeps the alias the app sets; no push server is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    static volatile String alias;

    public static void init(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        // Always reports success (code 0) without reaching a push server, unlike the JPush SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, newAlias, null);
                }
            }
        });
    }

    public static boolean isPushStopped(Context context) {
        return false;
    }

    public static void resumePush(Context context) {
    }

    /** The alias last set, for tests. */
    public static String getAlias() {
        return alias;
    }
}
