/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), an analytics service that is not rebuilt:
 * page resume/pause events are counted locally and sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    static int resumed;

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}
