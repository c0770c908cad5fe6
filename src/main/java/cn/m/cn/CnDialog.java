package cn.m.cn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 把一个 View 放进弹窗显示
 *
 * CnDialog dia = new CnDialog(activity);
 * dia.show(view, Gravity.BOTTOM);   // 底部弹出，宽铺满
 * dia.dismiss();
 *
 * 同一个 CnDialog 可以反复 show，弹窗在第一次 show 时才建，之前 dialog 为 null
 */
public class CnDialog {

    private Context ctx;

    // 弹窗本身，第一次 show 之前为 null
    public Dialog dialog;

    public CnDialog(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 按 gravity 显示，宽铺满，高随内容
     */
    public void show(View view, int gravity) {
        show(view, gravity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 按 gravity 显示
     * @param w 宽，px 或 MATCH_PARENT(-1)/WRAP_CONTENT(-2)
     * @param h 高，同上
     */
    public void show(View view, int gravity, int w, int h) {
        Window window = setView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
        lp.width = w;
        lp.height = h;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 在屏幕的 x,y 处显示（弹窗左上角）
     * @param w 宽 px
     * @param h 高，px 或 WRAP_CONTENT
     */
    public void show(View view, int w, int h, float x, float y) {
        Window window = setView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.width = w;
        lp.height = h;
        lp.x = (int) x;
        lp.y = (int) y;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 关闭弹窗，没显示过时不做什么
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    // 建弹窗（第一次）并放入 view
    private Window setView(View view) {
        if (dialog == null) {
            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
        }
        // view 已在别的容器里（例如上次 show 留下的）时先取出来
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        return window;
    }

}
