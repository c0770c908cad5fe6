/*
 * Static helpers that build and show dialogs: plain message boxes, single-choice lists, item lists
 * backed by IListView, small popup menus placed at a raw screen point, text-input forms and a
 * bottom sheet. Most entry points are thin overloads that turn string arrays into IListItem lists
 * or fill in default labels, then hand off to one full method that does the work. Several of them
 * resolve an Activity through getCtx and return silently when none is available. Results go back
 * through the small callback interfaces declared at the end: message boxes report 0, 1 or 2 for
 * the pressed button, and list dialogs report the tapped position, usually dismissing themselves
 * around the callback.
 */
package cn.nr19.u;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.dialog.UDialog;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.FloatLabeledEdit.FloatLabeledEditText;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.i.OnItemSelectedListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class DiaTools {

    /**
     * Returns the context itself when it is an Activity, otherwise the app-wide App.aty, which may
     * be null; callers that use it return early on null.
     */
    public static Activity getCtx(Context ctx) {
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        } else return App.aty;
    }

    public static void text(Context ctx, String text){
        text(ctx,text,(OnClickListener) null);
    }

    /**
     * With a listener the box gets 确定 (reported as 0) and 取消 (reported as 1); without one it shows
     * only the positive button under its default 确定 label.
     */
    public static void text(Context ctx, String text,OnClickListener listener){
        if (listener != null) {
            text(ctx,null,text,"确定","取消",listener);
        } else {
            text(ctx,null,text,null,null,listener);
        }

    }

    /**
     * The arguments shift by one slot: the first string becomes the dialog title, the second the
     * message, and there is a single 确定 button with no callback.
     */
    public static void text(Context ctx, String text,String left){
        text(ctx,text,left,"确定",null,null);
    }

    /**
     * The arguments are passed in swapped slots, so `left` labels the positive button (reported as
     * 0) and `right` labels the negative button (reported as 1).
     */
    public static void text(Context ctx, String text,String left, String right, OnClickListener listener){
        text(ctx,null,text,left,right,listener);

    }

    /**
     * The positive button always appears and reports 0; the negative button is added only when
     * both listener and left are non-null and reports 1. The DialogInterface argument passed back
     * is always null.
     */
    public static void text(Context context, String title, String text, String right, String left, OnClickListener listener) {
        Activity ctx = getCtx(context);
        if (ctx == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(right != null ? right : "确定",(dialog, which) -> {
            if (listener!=null) listener.onClick(0,null);

        });
        if (listener != null && left != null) {
            builder.setNegativeButton(left, (dialog, which) -> {
                listener.onClick(1,null);
            });
        }
        builder.show();
    }

    /**
     * Same buttons and codes as the method above, but it builds directly on ctx without getCtx and
     * is not cancelable, so back and outside touches cannot close it; only a button can.
     */
    public static void text2(Context ctx,String title, String text, String right, String left, OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(right != null ? right : "确定",(dialog, which) -> {
            if (listener!=null) listener.onClick(0,null);

        });
        if (listener != null && left != null) {
            builder.setNegativeButton(left, (dialog, which) -> {
                listener.onClick(1,null);
            });
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Again the slots are swapped on the way through: `left` labels the positive button (0),
     * `right` the negative (1) and right2 the neutral (2).
     */
    public static void text(Context ctx, String title, String text, String left, String right,String right2, OnClickListener listener){
        text(ctx,title,text,left,right,right2,listener,null);
    }

    /**
     * listener is called without a null check, so it must be non-null whenever a button is shown.
     * The neutral button appears only for non-null right2 and reports 2; dismissListener runs on
     * every dismissal, including back presses.
     */
    public static void text(Context ctx, String title, String text, String right, String left, String right2, OnClickListener listener, DialogInterface.OnDismissListener dismissListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(right != null ? right : "确定",(dialog,which) -> {
            listener.onClick(0,null);
        });
        if (left != null) {
            builder.setNegativeButton(left,(dialog, which) -> {
                listener.onClick(1,null);
            });
        }
        if (right2 != null) {
            builder.setNeutralButton(right2,(dialog, which) -> {
                listener.onClick(2,null);
            });
        }
        if(dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.show();
    }

    /**
     * -1 preselects no item; a tap forwards the dialog and index and then dismisses, so one tap
     * both chooses and closes.
     */
    public static void redio(Context ctx,String title,DialogInterface.OnClickListener listener,String...text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setSingleChoiceItems(text, -1, (dialog, which) -> {
            listener.onClick(dialog,which);
            dialog.dismiss();
        });
        builder.show();
    }

    public static void redio2(Context ctx, String title, OnIntListener listener, String... items) {
        List<IListItem> list = new ArrayList<>();
        for(String item : items) {
            list.add(new IListItem(item));
        }
        redio2(ctx,title,list,listener);
    }

    /**
     * The AlertDialog is created empty and its window content is replaced by the inflated list
     * layout.
     */
    public static void redio2(Context ctx,String title,List<IListItem> items,OnIntListener listener) {
        View v = View.inflate(ctx,R.layout.dia_redio,null);
        Dialog dia = new AlertDialog.Builder(ctx).create();
        IListView rv = (IListView) v.findViewById(R.id.list);
        rv.setIsLoadMore(false);
        rv.inin(R.layout.dia_redio2_item);
        rv.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            // The listener runs before dismissal with the adapter position, which matches the
            // index in items.
            listener.i(position);
            dia.dismiss();
        });
        rv.setList(items);
        TextView name = v.findViewById(R.id.name);
        if (title == null) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(title);
        }
        // AlertDialog installs its own layout when it is first shown, which would replace content
        // set earlier, so the view is set again after show() below and that call is the one that
        // sticks.
        dia.getWindow().setContentView(v);
        dia.show();
        dia.getWindow().setContentView(v);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method focus.
        dia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Adapts the index callback so the listener also receives the item, looked up in the same
     * items list; that list must not change while the popup is open.
     */
    public static void redio_mini_item(Context ctx, float rawX, float rawY, List<IListItem> items, OnItemSelectedListener listener) {
        redio_mini(ctx,rawX,rawY,items,(position) -> {
            listener.onClick(items.get(position),position);
        });
    }

    /**
     * Unlike the positioned variants, this one goes through newView, so it appears as a plain
     * AlertDialog window rather than at a screen point.
     */
    public static void redio_mini(Context ctx, OnIntListener listener, String... items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        List<IListItem> list = new ArrayList<>();
        for(String item : items) {
            list.add(new IListItem(item));
        }
        IListView rv = new IListView(ctx);
        rv.setBackgroundColor(MColor.fbg());
        rv.inin(R.layout.dia_redio_mini_item);
        rv.setList(list);
        Dialog dia = newView(ctx,rv);
        rv.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            listener.i(position);
            dia.dismiss();
        });
    }

    public static void redio_mini(Context ctx, float rawX, float rawY, List<IListItem> items, OnIntListener listener) {
        // Default popup width is 120 dp, converted to pixels for the current display density.
        redio_mini(ctx,Fun.dip2px(ctx,120),rawX,rawY,items,listener);
    }

    public static void redio_mini(Context ctx, float rawX, float rawY, List<IListItem> items, OnIntListener listener, OnIntListener longListener) {
        redio_mini(ctx,Fun.dip2px(ctx,120),rawX,rawY,items,listener,longListener);
    }

    public static void redio_mini(Context ctx, int width, float rawX, float rawY, List<IListItem> items, OnIntListener listener) {
        redio_mini(ctx,width,rawX,rawY,items,listener,null);
    }

    public static void redio_mini(Context ctx, int width, float rawX, float rawY, List<IListItem> items, OnIntListener listener, OnIntListener longListener) {
        // Same fallback as getCtx; without any Activity nothing is shown.
        Activity act = ctx instanceof Activity ? (Activity) ctx : App.aty;
        if (act == null) return;
        UDialog dia = new UDialog(act);
        IListView rv = new IListView(act);
        rv.setBackgroundColor(MColor.fbg());
        rv.inin(R.layout.dia_redio_mini_item);
        rv.setList(items);
        // A normal tap reports the position and then closes the popup.
        rv.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            listener.i(position);
            dia.dismiss();
        });
        // Long presses are handled only when longListener is given; returning true marks the press
        // as consumed.
        if (longListener != null) {
            rv.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
                longListener.i(position);
                dia.dismiss();
                return true;
            });
        }
        // Shown at the raw touch coordinates with the given pixel width and a height that wraps
        // the list.
        dia.show(rv,width,ViewGroup.LayoutParams.WRAP_CONTENT,rawX,rawY);
    }

    public static void redio_mini(Activity ctx, float rawX, float rawY, List<String> items, OnIntListener listener) {
        List<IListItem> list = new ArrayList<>();
        for(String item : items) {
            list.add(new IListItem(item));
        }
        redio_mini(ctx,rawX,rawY,list,listener);
    }

    public static void redio_mini(Activity ctx, float rawX, float rawY, List<String> items, OnIntListener listener, OnIntListener longListener) {
        List<IListItem> list = new ArrayList<>();
        for(String item : items) {
            list.add(new IListItem(item));
        }
        redio_mini(ctx,rawX,rawY,list,listener,longListener);
    }

    /**
     * Null strings are skipped, so positions count only the kept items: for ("a", null, "b") a tap
     * on "b" reports 1, not 2.
     */
    public static void redio_mini(Context ctx, float rawX, float rawY, OnIntListener listener, String... items) {
        List<IListItem> list = new ArrayList<>();
        for(String item : items) {
            if (item != null) {
                list.add(new IListItem(item));
            }
        }
        redio_mini(ctx,rawX,rawY,list,listener);
    }

    public static void redio_mini_strs(Activity ctx, float rawX, float rawY, List<String> items, OnIntListener listener) {
        List<IListItem> list = new ArrayList<>();
        for(String item : items) {
            list.add(new IListItem(item));
        }
        redio_mini(ctx,rawX,rawY,list,listener);
    }

    /**
     * Wraps each string in an IListItem and delegates to the list-based overload.
     */
    public static void list(Context ctx,String title,String enter,OnItemClickListener mListListener, String... items) {
        List<IListItem> list = new ArrayList<>();
        for (String item : items) {
            list.add(new IListItem(item));
        }
        list(ctx,title,enter,list,mListListener);
    }

    /**
     * Same content-view handling as redio2.
     */
    public static void list(Context ctx,String title, String ok, List<IListItem> list, OnItemClickListener mListListener) {
        View v = View.inflate(ctx,R.layout.dialog_list,null);
        Dialog dia = new AlertDialog.Builder(ctx).create();
        IListView rv = (IListView) v.findViewById(R.id.list);
        rv.setIsLoadMore(false);
        rv.inin(R.layout.item_i);
        rv.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            // A tap reports the dialog, the item, its name and its position, and only then
            // dismisses.
            if(mListListener!=null) {
                mListListener.onClick(dia, list.get(position),list.get(position).name,position);
            }
            if (dia!=null)
                dia.dismiss();

        });
        rv.setList(list);
        // The button is hidden only when both title and ok are null; with a title but no ok it
        // stays visible with an empty label.
        if (title == null && ok == null)v.findViewById(R.id.enter).setVisibility(View.GONE);
        else {
            v.findViewById(R.id.enter).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.enter)).setText(ok);
        }
        if (title == null) {
            v.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView)v.findViewById(R.id.title)).setText(title);
        }
        // The button reports a null item, an empty name and position -1, so the listener can tell
        // it apart from a row tap.
        v.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListListener!=null) {mListListener.onClick(dia, null,"",-1);};
                if (dia!=null)
                    dia.dismiss();
            }
        });
        dia.getWindow().setContentView(v);
        dia.show();
        dia.getWindow().setContentView(v);
        dia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }



    /**
     * Passes the list view and the tapped row view along with the item, so the listener can act on
     * the row before the dialog closes.
     */
    public static void list_card(Context ctx,String title, String ok, List<IListItem> list, OnItemClickListener2 mListListener) {
        View v = View.inflate(ctx,R.layout.dialog_list_card,null);
        Dialog dia = new AlertDialog.Builder(ctx).create();
        IListView rv = (IListView) v.findViewById(R.id.list);
        rv.setIsLoadMore(false);
        rv.inin(R.layout.item_i_auto_height_card);
        rv.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            if(mListListener!=null) {
                mListListener.onClick(dia, rv,view,list.get(position),position);
            }
            dia.dismiss();
        });
        rv.setList(list);
        if (title == null && ok == null)v.findViewById(R.id.enter).setVisibility(View.GONE);
        else {
            v.findViewById(R.id.enter).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.enter)).setText(ok);
        }
        if (title == null) {
            v.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView)v.findViewById(R.id.title)).setText(title);
        }
        // In this variant the button only closes the dialog and makes no callback.
        v.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
            }
        });
        // Content is set once, after show(), for the same AlertDialog layout reason as in redio2.
        dia.show();
        dia.getWindow().setContentView(v);
        dia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public static void list_card(Context ctx,String title, String ok, OnItemClickListener2 mListListener,List<String> items) {
        List<IListItem> list = new ArrayList<>();
        for (String item : items) {
            list.add(new IListItem(item));
        }
        list_card(ctx,title,ok,list,mListListener);
    }

    /**
     * Returns an already-showing dialog holding v, or null when no Activity is available.
     */
    public static Dialog newView(Context ctx,View v) {
        Activity _ctx = getCtx(ctx);
        if (_ctx == null) return null;
        Dialog dia = new AlertDialog.Builder(_ctx).create();
        dia.show();
        // Set after show(), because showing makes AlertDialog install its own layout, which would
        // replace anything set earlier.
        dia.getWindow().setContentView(v);
        _ctx.getWindowManager().getDefaultDisplay();
        dia.setOnDismissListener(dialog -> {
        });
        dia.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dia;
    }

    public static void input(Context ctx,String title,String ft0,OnDiaListener listener) {
        input(ctx, title, ft0, null,null,null,
                "确定" , "取消" ,listener, InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public static void input(Context ctx,String title,String ft0,String td0,OnDiaListener listener) {
        input(ctx, title, ft0, null,td0,null,
                "确定" , "取消" ,listener,InputType.TYPE_CLASS_TEXT);
    }

    public static void input(Context ctx,String title,String ft0,String td0,String enter, String cancel,OnDiaListener listener) {
        input(ctx, title, ft0, null,td0,null,
                enter , cancel,listener,InputType.TYPE_CLASS_TEXT);
    }

    public static void input(Context ctx,String title,String ft0,String ft1,String td0,String td1,String enter, String cancel,OnDiaListener listener) {
        input(ctx, title, ft0, ft1,td0,td1,
                enter , cancel,listener,InputType.TYPE_CLASS_TEXT);
    }

    public static void input_num(Context ctx,String title,String ft0,OnDiaListener listener) {
        // Only the first field exists here, since ft1 is null, and its input type opens a numeric
        // keyboard.
        input(ctx, title, ft0, null,null,null,
                "确定" , "取消" ,listener,InputType.TYPE_CLASS_NUMBER);
    }

    public static void input(Context ctx,String title,
                             String ft0,String ft1,
                             String td0,String td1,
                             String enter, String cancel,
                             OnDiaListener listener,
                             int inputType) {
        // Resolving the Activity first lets a non-Activity context still open the form, provided
        // App.aty is set.
        Activity _ctx = getCtx(ctx);
        if (_ctx == null) return;
        View v = View.inflate(_ctx,R.layout.dia_input,null);
        UView.getTextView(v,R.id.title).setText(title);
        if (ft0 != null)((FloatLabeledEditText)v.findViewById(R.id.ft0)).setHint(ft0);
        // setSingleLine(false) runs after setInputType, which can switch a text field to single
        // line, so long input still wraps.
        UView.getEditText(v,R.id.td0).setInputType(inputType);
        UView.getEditText(v,R.id.td0).setSingleLine(false);
        UView.getEditText(v,R.id.td0).setHorizontallyScrolling(false);
        if (td0!=null) UView.getEditText(v,R.id.td0).setText(td0);
        // The second field is shown only when it has a label; otherwise its container is hidden,
        // though the enter handler still reads td1's text.
        if (ft1 != null) {
            ((FloatLabeledEditText)v.findViewById(R.id.ft1)).setHint(ft1);
            UView.getEditText(v,R.id.td1).setText(td1);
            UView.getEditText(v,R.id.td1).setSingleLine(false);
            UView.getEditText(v,R.id.td1).setHorizontallyScrolling(false);
            UView.getEditText(v,R.id.td1).setInputType(inputType);
        } else {
            v.findViewById(R.id.ft1).setVisibility(View.GONE);
        }
        if (enter != null) UView.getTextView(v,R.id.enter).setText(enter);
        // A null cancel label removes the cancel button; a null enter label keeps the layout's own
        // text.
        if (cancel == null) {
            v.findViewById(R.id.cancel).setVisibility(View.GONE);
        } else {
            UView.getTextView(v,R.id.cancel).setText(cancel);
        }
        // Assigned before the handlers below, which dismiss through it.
        final Dialog dialog = newView(_ctx,v);

        // Cancelling hides the keyboard and closes the dialog without calling the listener.
        v.findViewById(R.id.cancel).setOnClickListener(view -> {
            Fun.系统_隐藏输入法(_ctx,view,true);
            dialog.dismiss();
        });
        v.findViewById(R.id.enter).setOnClickListener(view -> {
            // The keyboard is hidden and the dialog dismissed before listener runs, so the
            // listener can open another input dialog.
            Fun.系统_隐藏输入法(_ctx,view,true);
            dialog.dismiss();
            listener.enter(UView.getEditText(v,R.id.td0).getText().toString(), UView.getEditText(v,R.id.td1).getText().toString());
        });
    }

    public static void input3(Context ctx,String title,
                             String ft0,String ft1,String ft2,
                             String td0,String td1,String td2,
                             String enter, String cancel,
                             OnDiaListener3 listener) {
        // Builds on ctx directly and passes it to newView, which resolves an Activity the same
        // way; the hints go straight onto the three EditTexts.
        View v = View.inflate(ctx,R.layout.dia_input3,null);
        UView.getTextView(v,R.id.title).setText(title);
        UView.getEditText(v,R.id.td0).setHint(ft0);
        if (td0!=null) UView.getEditText(v,R.id.td0).setText(td0);
        UView.getEditText(v,R.id.td1).setHint(ft1);
        if (td1!=null) UView.getEditText(v,R.id.td1).setText(td1);
        UView.getEditText(v,R.id.td2).setHint(ft2);
        if (td2!=null) UView.getEditText(v,R.id.td2).setText(td2);
        if (enter != null) UView.getTextView(v,R.id.enter).setText(enter);
        if (cancel == null) {
            v.findViewById(R.id.cancel).setVisibility(View.GONE);
        } else {
            UView.getTextView(v,R.id.cancel).setText(cancel);
        }
        final Dialog dialog = newView(ctx,v);

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Fun.系统_隐藏输入法(ctx,UView.getEditText(v,R.id.td0),true);
            }
        });
        v.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the dialog is dismissed first and the listener runs before the keyboard is
                // hidden.
                dialog.dismiss();
                // The array is in field order: index 0 is td0, 1 is td1, 2 is td2.
                String[] arr = new String[3];
                arr[0] = UView.getEditText(v,R.id.td0).getText().toString();
                arr[1] = UView.getEditText(v,R.id.td1).getText().toString();
                arr[2] = UView.getEditText(v,R.id.td2).getText().toString();

                listener.enter(arr);
                Fun.系统_隐藏输入法(ctx,UView.getEditText(v,R.id.td1),true);
            }
        });
    }

    /**
     * Places v inside the frame of a layout that adds an exit button, and returns the sheet
     * already shown. v must not already have a parent, or addView throws IllegalStateException.
     */
    public static BottomSheetDialog newBottomSheetDialog2(Context ctx, View v) {
        View _v = View.inflate(ctx,R.layout.dialog_menuframe,null);
        FrameLayout frame = _v.findViewById(R.id.frame);
        frame.addView(v);
        BottomSheetDialog dialog = new BottomSheetDialog(ctx);
        dialog.setContentView(_v);
        _v.findViewById(R.id.exit).setOnClickListener(v1 -> {
            dialog.dismiss();
        });
        dialog.show();
        return dialog;
    }

    /**
     * which is 0 for the positive, 1 for the negative and 2 for the neutral button; this class
     * always passes null as the dialog.
     */
    public interface OnClickListener {
        void onClick(int which, DialogInterface dialog);
    }

    public interface OnItemClickListener2 {
        void onClick(Dialog dialog, IListView v, View itemview,IListItem item, int pos);
    }

    /**
     * pos is -1, with a null item and empty name, when the list dialog's own button is pressed.
     */
    public interface OnItemClickListener {
        void onClick(Dialog dialog, IListItem item,String name, int pos);
    }

    /**
     * Receives the text of the first and second input fields, in that order.
     */
    public interface OnDiaListener {
        void enter(String td0, String td1);
    }

    public interface OnDiaListener3 {
        void enter(String[] ares);
    }

}
