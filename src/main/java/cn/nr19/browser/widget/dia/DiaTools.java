/*
 * Static helpers that build and show Android dialogs: message dialogs with up to three buttons,
 * single-choice lists, compact pop-up lists placed at a point, full-window and bottom-sheet
 * containers, and one- or two-field input forms. Each helper shows its dialog at once and reports
 * the user's choice through a callback. The list and input helpers dismiss the dialog themselves
 * after a row or the confirm button is tapped. The string-array and List<String> overloads wrap
 * each string in an ItemList and pass it on to the ItemList-based redio_mini or redio2, and both
 * input forms display their inflated layout through newView.
 */
package cn.nr19.browser.widget.dia;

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

import cn.m.cn.CnDialog;
import cn.m.cn.Fun;
import cn.m.cn.DensityUtils;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.listener.OnIntListener;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.OnItemSelectedListener;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.utils.android.UView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class DiaTools {

    /**
     * With a listener the dialog gets confirm and cancel buttons with the default labels. With a
     * null listener it delegates with null labels, and since the five-argument overload only adds
     * buttons when a listener exists, just the message is shown.
     */
    public static void text(Context context,String text, DialogInterface.OnClickListener listener){
        if(listener != null){
            text(context,null,text,"确定","取消",listener);
        }else {
            text(context,null, text, null, null, listener);
        }
    }

    /**
     * The title is optional, and a null ok falls back to the default label. Buttons are added only
     * when listener is non-null, and the negative button also needs a non-null cancel. Both
     * buttons forward to the same listener, so callers tell them apart by which
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void text(Context context, String title, String text, String ok, String cancel,
                            DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        if(title != null)builder.setTitle(title);

        builder.setMessage(text);

        if(ok==null)ok="确定";

        if(listener != null){

            builder.setPositiveButton(ok,(dialog, which) -> {
                listener.onClick(dialog,which);
            });
            if(cancel != null){
                builder.setNegativeButton(cancel,(dialog, which) -> {
                    listener.onClick(dialog,which);
                });
            }
        }
        builder.show();
    }

    public static void text(Context context, String title, String text, String ok, String cance1,
                            String cance2,
                            DialogInterface.OnClickListener listener){
        text(context,title,text,ok,cance1,cance2,listener,null);
    }

    /**
     * In this three-button variant the positive button is always added, and the negative and
     * neutral buttons only for non-null labels. All three report to one listener, distinguished by
     * which. The optional dismissListener runs whenever the dialog is dismissed, whichever way it
     * closes.
     */
    public static void text(Context context, String title, String text, String ok, String cance1,
                            String cance2,
                            DialogInterface.OnClickListener listener,
                            DialogInterface.OnDismissListener dismissListener){

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        if(title != null)builder.setTitle(title);

        builder.setMessage(text);

        if(ok==null)ok="确定";

        builder.setPositiveButton(ok,(dialog, which) -> {
            listener.onClick(dialog,which);
        });
        if(cance1 != null){
            builder.setNegativeButton(cance1,(dialog, which) -> {
                listener.onClick(dialog,which);
            });
        }
        if(cance2 != null){
            builder.setNeutralButton(cance2,(dialog, which) -> {
                listener.onClick(dialog,which);
            });
        }
        if(dismissListener != null){
            builder.setOnDismissListener(dismissListener);
        }

        builder.show();
    }



    /**
     * Shows names as a single-choice list with nothing preselected (checked index -1). A tap
     * passes the row index as which and then closes the dialog explicitly, because a single-choice
     * list alone keeps the dialog open.
     */
    public static void redio(Context context,String title,DialogInterface.OnClickListener listener,
                             String... names){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(names,-1,((dialog, which) -> {
            listener.onClick(dialog,which);
            dialog.dismiss();
        }));
        builder.show();
    }

    /**
     * Each name becomes one ItemList in the same order, so the index given to listener is the
     * position in names.
     */
    public static void redio2(Context context,String title,OnIntListener listener, String... names){
        List<ItemList> list = new ArrayList<>();
        for (String s : names) {
            list.add(new ItemList(s));
        }
        redio2(context,title,list,listener);
    }

    /**
     * Builds a custom list dialog from the dia_redio_g1 layout. A row tap reports the adapter
     * position to listener and then dismisses the dialog, and a null title hides the title
     * TextView entirely.
     */
    public static void redio2(Context context,String title,List<ItemList> list,OnIntListener listener){
        View containView = View.inflate(context, R.layout.dia_redio_g1, null);

        Dialog dialog = new AlertDialog.Builder(context).create();

        IListView iListView = containView.findViewById(R.id.list);
        // Load-more is switched off; the full list is handed over once by setList below.
        iListView.setIsLoadMore(false);
        iListView.inin(R.layout.dia_redio_item);
        iListView.getAdapter().setOnItemClickListener((adapter, v, position) -> {
            listener.i(position);
            dialog.dismiss();
        });

        iListView.setList(list);


        TextView textView = containView.findViewById(R.id.name);
        if(title == null){
            textView.setVisibility(View.GONE);
        }else
            textView.setText(title);

        // The AlertDialog is created without builder content, so the inflated layout becomes the
        // whole window content in place of the standard alert layout.
        dialog.getWindow().setContentView(containView);
        dialog.show();
        dialog.getWindow().setContentView(containView);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft keyboard;
        // AlertDialog sets this flag when it has no text-input view.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }
    /**
     * 含图标的单选弹窗
     */
    public static void redio_mini_item(Context context,float x,float y,
                                       List<ItemList> list,
                                       OnItemSelectedListener listener){
        // Adapts the index callback to OnItemSelectedListener by looking the tapped item up in
        // list, so list must keep the same order and size while the pop-up is open.
        redio_mini(context, x, y, list, position -> {
            listener.onClick(list.get(position),position);
        });
    }
    /*
    精简单选弹窗
     */
    public static void redio_mini(Context context, OnIntListener listener, String... list){
        // Unpositioned compact list: a plain AlertDialog whose window content is a bare IListView
        // with the dia_back background and mini row layout.
        Dialog dialog = new AlertDialog.Builder(context).create();

        List<ItemList> ll = new ArrayList<>();
        for (String it : list) {
            ll.add(new ItemList(it));
        }
        IListView iListView = new IListView(context);
        iListView.setBackground(context.getResources().getDrawable(R.drawable.dia_back));
        iListView.inin(R.layout.dia_redio_mini_item);

        iListView.setList(ll);
        iListView.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            listener.i(position);
            dialog.dismiss();
        });

        dialog.show();
        dialog.getWindow().setContentView(iListView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * 实现 redio_mini
     */
    public static void redio_mini(Context context,float x,float y,
                                  List<ItemList> list,
                                  OnIntListener listener){
        // The width defaults to what DensityUtils.dip2px returns for 120; x, y, list and listener
        // pass through unchanged.
        redio_mini(context,DensityUtils.dip2px(context,120),x,y,list,listener);
    }

    /**
     * 实现 redio_mini
     */
    public static void redio_mini(Context context,
                                  int w,
                                  float x,float y,
                                  List<ItemList> list,
                                  OnIntListener listener){

        // context is cast to Activity, so this overload, and every positioned redio_mini,
        // redio_mini_item and redio_mini_strs call that reaches it, needs an Activity; any other
        // Context throws ClassCastException.
        CnDialog dialog = new CnDialog((Activity) context);
        IListView iListView = new IListView(context);
        iListView.setBackground(context.getResources().getDrawable(R.drawable.dia_back));
        iListView.inin(R.layout.dia_redio_mini_item);

        iListView.setList(list);
        iListView.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            listener.i(position);
            dialog.dismiss();
        });
        // CnDialog.show is given the list view with width w, wrap-content height and the x, y
        // coordinates supplied by the caller.
        dialog.show(iListView,w,ViewGroup.LayoutParams.WRAP_CONTENT,x,y);

    }


    /*
    精简单选弹窗
     */
    public static void redio_mini(Context context,float x,float y,
                                  OnIntListener listener, String... list){

        // Strings are wrapped in order, so a tap on row 2 reports 2, the index of the same string
        // in list.
        List<ItemList> ll = new ArrayList<>();
        for (String it : list) {
            ll.add(new ItemList(it));
        }

        redio_mini(context,x,y,ll,listener);
    }
    /**
     * 精简 单选弹窗
     */
    public static void redio_mini_strs(Activity activity, float x, float y, List<String> list,OnIntListener listener){
        List<ItemList> ll = new ArrayList<>();
        for (String it : list) {
            ll.add(new ItemList(it));
        }
        redio_mini(activity,x,y,ll,listener);
    }

    /**
     * Shows an AlertDialog first and then installs conterView as its window content. The dialog is
     * returned so callers can wire their own buttons and dismiss it. The Activity cast below means
     * context must be an Activity.
     */
    public static Dialog newView(Context context, View conterView){
        Dialog dialog;
        dialog= new AlertDialog.Builder(context).create();
        dialog.show();

        dialog.getWindow().setContentView(conterView);

        ((Activity) context).getWindowManager().getDefaultDisplay();

        dialog.setOnDismissListener(dialog12 -> {});
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // ADJUST_RESIZE shrinks the window to fit above the keyboard, and STATE_HIDDEN keeps the
        // keyboard closed when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }
    public static BottomSheetDialog newBottomSheetDialog(Context context, View view){
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
    /**
     * Places view inside the frame of the dialog_menuframe layout and wires that layout's exit
     * view to dismiss the sheet.
     */
    public static BottomSheetDialog newBottomSheetDialog2(Context context, View view){
        View v = View.inflate(context,R.layout.dialog_menuframe,null);
        FrameLayout frame = v.findViewById(R.id.frame);
        // view must not already have a parent; addView throws IllegalStateException for a child
        // attached elsewhere.
        frame.addView(view);

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(v);

        v.findViewById(R.id.exit).setOnClickListener(m->{
            dialog.dismiss();
        });

        dialog.show();
        return dialog;
    }

    public interface OnDiaListener{
        /**
         * a receives the text of the first field (td0) and b the text of the second (td1).
         */
        void enter(String a, String b);
    }
    /**
     * The convenience overloads fill unused hints and values with null and default button labels;
     * only input_num switches the fields to numeric input.
     */
    public static void input(Context context,String title,String t0,OnDiaListener listener){
        input(context, title, t0, null,null,null, "确定", "取消", listener,InputType.TYPE_CLASS_TEXT);
    }
    public static void input(Context context,String title,String t0,String val,OnDiaListener listener){
        input(context, title, t0, null ,val, null, "确定", "取消", listener,InputType.TYPE_CLASS_TEXT);
    }
    public static void input(Context context,String title,String t0,String val,String ok,String cancel,OnDiaListener listener){
        input(context, title, t0, null ,val, null, ok, cancel, listener,InputType.TYPE_CLASS_TEXT);
    }
    // 两个输入框
    public static void input(Context context,String title,String t0,String t1,String v0,String v1,String ok,String cancel,OnDiaListener listener){
        input(context, title, t0, t1 ,v0, v1, ok, cancel, listener,InputType.TYPE_CLASS_TEXT);
    }

    public static void input_num(Context context,String title,String t0,OnDiaListener listener){
        input(context, title, t0, null,null,null, "确定", "取消", listener,InputType.TYPE_CLASS_NUMBER);
    }
    /**
     * Builds the same form as the OnDiaListener overload below, but reports the two texts through
     * JenDia.OnDiaListener.
     */
    public static void input(Context context,String title,String t0,String t1,String v0,String v1,String ok,String cancel,JenDia.OnDiaListener listener,int type){
        View view = View.inflate(context,R.layout.dia_input,null);

        UView.getTextView(view,cn.m.cn.R.id.title).setText(title);

        if(t0!= null) UView.getEditText(view,R.id.td0).setHint(t0);
        if(t1 == null){
            view.findViewById(R.id.td1box).setVisibility(View.GONE);
        }else {
            UView.getEditText(view,R.id.td1).setHint(t1);
        }

        UView.getEditText(view,R.id.td0).setInputType(type);

        // A null v0 leaves td0 with whatever text the layout gives it.
        if(v0!=null) UView.getEditText(view,R.id.td0).setText(v0);
        if(v1!=null){
            UView.getEditText(view,R.id.td1).setText(v1);
            UView.getEditText(view,R.id.td1).setInputType(type);
        }

        if(ok!=null) UView.getTextView(view,R.id.enter).setText(ok);
        if(cancel == null) view.findViewById(R.id.cancel).setVisibility(View.GONE);
        else UView.getTextView(view,R.id.cancel).setText(cancel);

        final Dialog dialog = newView(context, view);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both field texts are read from the views after dismiss, which still hold their
                // contents, so the callback gets what the user typed.
                listener.enter(UView.getEditText(view,R.id.td0).getText().toString(),
                        UView.getEditText(view,R.id.td1).getText().toString());


                Fun.系统_隐藏输入法(context,UView.getEditText(view,R.id.td0),true);
            }
        });
    }
    /**
     * The input form is filled from dia_input: t0 and t1 are hints, v0 and v1 starting values, and
     * ok and cancel the button labels, where a null ok keeps the layout's label and a null cancel
     * hides that button. newView shows the result, and Enter reports both texts.
     */
    public static void input(Context context,String title,String t0,String t1,String v0,String v1,String ok,String cancel,OnDiaListener listener,int type){
        View view = View.inflate(context,R.layout.dia_input,null);

        UView.getTextView(view,cn.m.cn.R.id.title).setText(title);

        if(t0!= null) UView.getEditText(view,R.id.td0).setHint(t0);
        // A null t1 hides the whole td1box, giving a one-field form.
        if(t1 == null){
            view.findViewById(R.id.td1box).setVisibility(View.GONE);
        }else {
            UView.getEditText(view,R.id.td1).setHint(t1);
        }

        // type is always applied to td0 but to td1 only when v1 is non-null, so a second field
        // without a starting value keeps the layout's input type.
        UView.getEditText(view,R.id.td0).setInputType(type);

        if(v0!=null) UView.getEditText(view,R.id.td0).setText(v0);
        if(v1!=null){
            UView.getEditText(view,R.id.td1).setText(v1);
            UView.getEditText(view,R.id.td1).setInputType(type);
        }

        if(ok!=null) UView.getTextView(view,R.id.enter).setText(ok);
        if(cancel == null) view.findViewById(R.id.cancel).setVisibility(View.GONE);
        else UView.getTextView(view,R.id.cancel).setText(cancel);

        final Dialog dialog = newView(context,view);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called after dismiss, and Fun.系统_隐藏输入法 then runs with td0 once
                // the listener returns.
                dialog.dismiss();
                listener.enter(UView.getEditText(view,R.id.td0).getText().toString(),
                        UView.getEditText(view,R.id.td1).getText().toString());


                Fun.系统_隐藏输入法(context,UView.getEditText(view,R.id.td0),true);
            }
        });
    }
    /**
     * Callback with enter taking three strings (oid, fid, name) and click taking a TextView and an
     * int.
     */
    public interface onDiaListener1{
        void enter(String oid,String fid,String name);
        void click(TextView view,int p);
    }
}
