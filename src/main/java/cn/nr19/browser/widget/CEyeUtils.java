/*
 * Toggles a persisted on/off flag and shows or hides a full-width coloured overlay window that
 * takes neither focus nor touches. reset flips the flag kept in the "ceye" CnConfig store and
 * opens or closes the overlay to match, while state only reads the flag. The config is created
 * from the first Context passed in and then shared by all later static calls.
 */
package cn.nr19.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import cn.m.cn.CnConfig;
import cn.nr19.mbrowser.R;

public class CEyeUtils {

    /**
     * Holds the most recently opened overlay, and close dismisses only this one.
     */
    private static View mBack;
    private static Dialog dialog;

    private static CnConfig config;
    private static String config_state = "ceyeconfig_state";
    private static String config_color = "ceyeconfig_color";

    public static boolean reset(Context ctx) {
        // reset does the same lazy creation that cheup does for state and open.
        if(config == null) config = new CnConfig(ctx,"ceye");
        boolean state = !config.get(config_state,false);
        config.set(config_state,state);
        if(state) open(ctx);else close();
        return state;
    }

    public static boolean state(Context ctx) {
        cheup(ctx);
        return config.get(config_state,false);
    }

    private static void cheup(Context ctx) {
        if(config == null) config = new CnConfig(ctx,"ceye");
    }

    public static void open(Context ctx) {
        cheup(ctx);

        // Each open builds a new dialog and replaces the stored reference.
        dialog = new Dialog(ctx, R.style.dialog_translucent);
        mBack = new View(ctx);
        dialog.setContentView(mBack);
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // These flags let key and touch input pass to the windows underneath, so the overlay never
        // intercepts taps.
        attr.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        attr.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        dialog.getWindow().setAttributes(attr);
        dialog.show();


        mBack.setBackgroundColor(ctx.getResources().getColor(R.color.red2));
    }

    public static void close() {
        // close does nothing if no overlay has ever been opened.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void openSetupView() {

    }
}
