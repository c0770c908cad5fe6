/*
 * Stand-in for the Umeng analytics SDK (com.umeng.commonsdk), an analytics service that is not rebuilt:
 * it keeps what the program hands it and sends nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    static boolean initialized;
    static boolean logEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
