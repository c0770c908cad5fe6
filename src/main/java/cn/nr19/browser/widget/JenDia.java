/*
 * Builds the app's common dialogs. text uses AlertDialog buttons mapped to which 0, 1 and 2.
 * newView shows an empty AlertDialog and places a custom view in its window, and ing, input and
 * input3 inflate their layouts and go through it. The input dialogs wire their own enter and
 * cancel views: enter dismisses, hides the keyboard and then passes the field texts to the
 * listener.
 */
package cn.nr19.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.m.cn.Fun;
import cn.nr19.mbrowser.R;

/*
    常用对话框：提示、输入、自定义视图、加载中
    text 的按钮按顺序回调 which = 0,1,2
*/
public class JenDia {

    /**
     * which is 0 for the positive, 1 for the negative and 2 for the neutral button.
     */
    public interface OnClickListener {
        void onClick(int which, DialogInterface dialog);
    }

    public interface OnDiaListener {
        /**
         * Receives the texts of the first and second fields; the second is empty when it was
         * hidden and given no value.
         */
        void enter(String td0, String td1);
    }

    public interface OnDiaListener3 {
        void enter(String[] texts);
    }

    public interface OnDismissListener {
        void dismiss(Dialog dialog);
    }

    /*
        提示框
    */
    public static void text(Context ctx, String text, OnClickListener listener){
        // Message with 确定 and 取消 buttons and no title.
        text(ctx, null, text, "确定", "取消", null, listener);
    }

    public static void text(Context ctx, String title, String text, String b0, String b1, OnClickListener listener){
        text(ctx, title, text, b0, b1, null, listener);
    }

    public static void text(Context ctx, String title, String text, String b0, String b1, String b2, OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (title != null) builder.setTitle(title);
        builder.setMessage(text);
        // A null first label falls back to 确定; a null second or third label leaves that button
        // out.
        if (b0 == null) b0 = "确定";
        // With a null listener, every button only closes the dialog.
        builder.setPositiveButton(b0, (d, w) -> { if (listener != null) listener.onClick(0, d); });
        if (b1 != null) builder.setNegativeButton(b1, (d, w) -> { if (listener != null) listener.onClick(1, d); });
        if (b2 != null) builder.setNeutralButton(b2, (d, w) -> { if (listener != null) listener.onClick(2, d); });
        builder.show();
    }

    /*
        自定义视图
    */
    public static Dialog newView(Context ctx, View view){
        return newView(ctx, view, null);
    }

    public static Dialog newView(Context ctx, View view, OnDismissListener listener){
        Dialog dialog = new AlertDialog.Builder(ctx).create();
        // show runs before setContentView so the custom view replaces the layout the dialog builds
        // when first shown.
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the custom view take focus and open
        // the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The window resizes for the keyboard and does not open it on its own.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The wrapper passes the Dialog itself to the callback.
        if (listener != null) dialog.setOnDismissListener(d -> listener.dismiss(dialog));
        return dialog;
    }

    /*
        加载中
    */
    public static Dialog ing(Context ctx, String text){
        View view = View.inflate(ctx, R.layout.dialog_loading, null);
        TextView t = view.findViewById(R.id.text);
        // A missing text view or null text keeps the layout's own text.
        if (t != null && text != null) t.setText(text);
        Dialog dialog = newView(ctx, view);
        // Not cancelable, so the back key and outside taps leave it up until code dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    /*
        输入框
    */
    public static void input(Context ctx, String title, String hint, OnDiaListener listener){
        // A single field with a title and hint, and the default buttons.
        input(ctx, title, hint, null, null, null, "确定", "取消", listener, InputType.TYPE_CLASS_TEXT);
    }

    public static void input(Context ctx, String title, String hint, String value, OnDiaListener listener){
        input(ctx, title, hint, null, value, null, "确定", "取消", listener, InputType.TYPE_CLASS_TEXT);
    }

    public static void input(Context ctx, String title, String hint, String value, String ok, String cancel, OnDiaListener listener){
        input(ctx, title, hint, null, value, null, ok, cancel, listener, InputType.TYPE_CLASS_TEXT);
    }

    public static void input(Context ctx, String title, String hint0, String hint1, String v0, String v1, String ok, String cancel, OnDiaListener listener){
        input(ctx, title, hint0, hint1, v0, v1, ok, cancel, listener, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Only the single field gets the number input type.
     */
    public static void input_num(Context ctx, String title, String value, OnDiaListener listener){
        input(ctx, title, null, null, value, null, "确定", "取消", listener, InputType.TYPE_CLASS_NUMBER);
    }

    private static void input(Context ctx, String title, String hint0, String hint1, String v0, String v1,
                              String ok, String cancel, OnDiaListener listener, int type){
        View view = View.inflate(ctx, R.layout.dia_input, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        EditText td0 = view.findViewById(R.id.td0);
        EditText td1 = view.findViewById(R.id.td1);
        if (hint0 != null) td0.setHint(hint0);
        // The input type applies only to the first field; the second keeps its layout type.
        td0.setInputType(type);
        if (v0 != null) td0.setText(v0);
        // 没有第二项提示时隐藏第二个输入框
        if (hint1 == null) view.findViewById(R.id.td1box).setVisibility(View.GONE);
        else td1.setHint(hint1);
        // A value for the second field is set even when its box is hidden, and it is still
        // returned on enter.
        if (v1 != null) td1.setText(v1);
        if (ok != null) ((TextView) view.findViewById(R.id.enter)).setText(ok);
        // A null cancel label hides the cancel button; a null ok label keeps the layout's label.
        if (cancel == null) view.findViewById(R.id.cancel).setVisibility(View.GONE);
        else ((TextView) view.findViewById(R.id.cancel)).setText(cancel);

        Dialog dialog = newView(ctx, view);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.enter).setOnClickListener(v -> {
            // Dismisses first, then hides the keyboard for the first field, then hands both texts
            // to the listener.
            dialog.dismiss();
            Fun.系统_隐藏输入法(ctx, td0, true);
            listener.enter(td0.getText().toString(), td1.getText().toString());
        });
    }

    public static void input3(Context ctx, String title, String h0, String h1, String h2,
                              String v0, String v1, String v2, String ok, String cancel, OnDiaListener3 listener){
        View view = View.inflate(ctx, R.layout.dia_input3, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        // All three fields are always shown; null hints and values keep the layout defaults.
        EditText[] tds = {view.findViewById(R.id.td0), view.findViewById(R.id.td1), view.findViewById(R.id.td2)};
        String[] hints = {h0, h1, h2};
        String[] values = {v0, v1, v2};
        for (int i = 0; i < 3; i++) {
            if (hints[i] != null) tds[i].setHint(hints[i]);
            if (values[i] != null) tds[i].setText(values[i]);
        }
        if (ok != null) ((TextView) view.findViewById(R.id.enter)).setText(ok);
        if (cancel == null) view.findViewById(R.id.cancel).setVisibility(View.GONE);
        else ((TextView) view.findViewById(R.id.cancel)).setText(cancel);

        Dialog dialog = newView(ctx, view);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.enter).setOnClickListener(v -> {
            dialog.dismiss();
            Fun.系统_隐藏输入法(ctx, tds[0], true);
            // Texts are passed in field order as a new three-element array.
            listener.enter(new String[]{tds[0].getText().toString(), tds[1].getText().toString(), tds[2].getText().toString()});
        });
    }
}
