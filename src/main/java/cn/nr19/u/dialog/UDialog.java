/*
 * Wraps a Dialog created for an activity and shows a given view in it, either docked by gravity or
 * placed at screen coordinates. Each show replaces the content view and resets the window's
 * background to transparent, so only the view's own drawing is visible.
 */
package cn.nr19.u.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 无标题、透明背景的对话框，显示一个视图。dialog 为其 Dialog。
 */
public class UDialog {

    public Dialog dialog;

    public UDialog(Activity ctx) {
        dialog = new Dialog(ctx);
        // Window features must be requested before content is set, so this happens at
        // construction.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * gravity 为 0 时居中并铺满；否则靠该方向显示，宽度铺满、高度随内容
     */
    public void show(View view, int gravity) {
        dialog.setContentView(view);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (gravity == 0) {
                w.setGravity(Gravity.CENTER);
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                w.setGravity(gravity);
                // Example: Gravity.BOTTOM gives a full-width sheet at the bottom, as tall as the
                // view.
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    /**
     * 显示在屏幕坐标 (rawX, rawY) 处，宽高为像素或 LayoutParams 常量
     */
    public void show(View view, int width, int height, float rawX, float rawY) {
        dialog.setContentView(view);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Anchoring at top-start makes x and y offsets from that corner; fractional
            // coordinates are truncated, so 120.7 becomes 120.
            w.setGravity(Gravity.TOP | Gravity.START);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = (int) rawX;
            lp.y = (int) rawY;
            lp.width = width;
            lp.height = height;
            w.setAttributes(lp);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
