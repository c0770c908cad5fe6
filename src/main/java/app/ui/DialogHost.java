/*
 * Shows one popup dialog for an activity and positions it with window gravity and x/y offsets. The
 * popup closes when the user lifts a finger outside it. OutsideTouchDialog decides "outside" from
 * the decor view's size widened by the window touch slop, and subclasses act in onOutsideTouch.
 * showDialog creates the dialog once and then only shows it again.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.nr19.mbrowser.R;

public class DialogHost {

    public Activity activity;

    public DialogHost(Activity activity) {
        this.activity = activity;
        View decorView = activity.findViewById(android.R.id.content);
        View rootView = ((ViewGroup) decorView).getChildAt(0);
    }

    /**
     * Built on the first showDialog call. Later calls reuse it and ignore the new view, size and
     * position.
     */
    public OutsideTouchDialog dialog;


    public abstract static class OutsideTouchDialog extends Dialog {

        public OutsideTouchDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        public abstract void onOutsideTouch();

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Context context = getContext();
            int x = (int) event.getX();
            int y = (int) event.getY();
            int windowSlop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            // Coordinates are relative to the dialog window. For example, with a 16 px slop and a
            // 600 px wide decor, any x above 616 counts as outside.
            boolean isOutsideTouch = x < -windowSlop || y < -windowSlop || x > decorView.getWidth() + windowSlop || y > decorView.getHeight() + windowSlop;
            if (isOutsideTouch) {
                Object[] args = {"event", event.getAction()};
                StringBuilder builder = new StringBuilder();
                for (Object arg : args) {
                    if (arg != null) {
                        builder.append(arg.toString() + ",");
                    }
                }
                Log.i("CNFUN", builder.toString());
                // Only ACTION_UP triggers the callback; DOWN and MOVE outside are logged only.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    onOutsideTouch();
            }
            return super.onTouchEvent(event);
        }
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public Dialog showDialog(View cView, int w, int h, float x, float y) {

        if (dialog == null) {

            dialog = new OutsideTouchDialog(activity, R.style.Theme_Light_Dialog) {
                // 空白处被点击，仅屏幕内有效
                @Override
                public void onOutsideTouch() {
                    dialog.dismiss();
                }
            };


            Window window = dialog.getWindow();
            // An x of -1 anchors the window to the top end corner; any other value anchors it to
            // the top start corner, with x and y as offsets.
            window.setGravity(x == -1 ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP);
            window.getDecorView().setPadding(0, 0, 0, 0);
            //设置对话框布局
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = w;
            wl.height = h;
            wl.dimAmount = 0.3f;

            wl.x = (int) x;
            wl.y = (int) y;
            window.setAttributes(wl);

            dialog.setContentView(cView);
            dialog.setCanceledOnTouchOutside(true);
        }

        // Cancelable is set again on every show, including reuse.
        dialog.setCancelable(true);
        dialog.show();

        return dialog;
    }

}
