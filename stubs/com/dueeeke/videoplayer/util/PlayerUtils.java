/*
 * Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, headers, speed, position, play and player states).
 */
package com.dueeeke.videoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Locale;

public final class PlayerUtils {

    private PlayerUtils() {
    }

    /** The activity a context stands for or wraps, or null. */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    /**
     * The screen width in pixels; with isIncludeNav the real display width (navigation bar
     * included), otherwise the app's display width.
     */
    public static int getScreenWidth(Context context, boolean isIncludeNav) {
        if (isIncludeNav) {
            android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(dm);
                return dm.widthPixels;
            }
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Whether a touch starts within 40dp of the screen's left or right edge, where the system's
     * back gesture lives; a null event is not at the edge.
     */
    public static boolean isEdge(Context context, android.view.MotionEvent e) {
        if (e == null) return false;
        float edge = 40 * context.getResources().getDisplayMetrics().density;
        float x = e.getRawX();
        return x < edge || x > getScreenWidth(context, true) - edge;
    }

    /** A time in milliseconds as mm:ss, or hh:mm:ss from an hour on. */
    public static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
