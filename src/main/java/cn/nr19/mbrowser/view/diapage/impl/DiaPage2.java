/*
 * Wraps a plain BottomSheetDialog around layout diapage2, which holds a title, an icon, a content
 * frame and two close buttons, instead of extending a dialog class. init builds the view and the
 * dialog during construction, so callers can set the title with setName, swap content with
 * setView, then call show. dismiss and the dismiss-listener setter pass straight through to mDia.
 */
package cn.nr19.mbrowser.view.diapage.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DiaPage2 {

    public BottomSheetDialog mDia;
    public View mView;
    public TextView dia_name;
    public FrameLayout dia_frame;
    public ImageView dia_icon2;
    public Activity ctx;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDia.setOnDismissListener(onDismissListener);
    }

    /** 无参时在当前显示的界面上打开 */
    public DiaPage2() {
        // Both activities are read from cn.wellalix.config.App at the moment of construction.
        this(cn.wellalix.config.App.currentActivity != null
                ? cn.wellalix.config.App.currentActivity : cn.wellalix.config.App.browserActivity);
    }

    public DiaPage2(Context context) {
        // Throws ClassCastException if context is not an Activity.
        ctx = (Activity) context;
        init();
    }

    protected View mComplete;

    protected void init() {
        mView = View.inflate(ctx,R.layout.diapage2,null);
        mComplete = mView.findViewById(R.id.complete);
        dia_frame = (FrameLayout) mView.findViewById(R.id.frame);
        dia_name = (TextView) mView.findViewById(R.id.name);
        dia_icon2 = (ImageView) mView.findViewById(R.id.icon2);

        mView.findViewById(R.id.exit).setOnClickListener(view -> {
            dismiss();
        });

        // The complete button closes the dialog just like the exit button does.
        mView.findViewById(R.id.complete).setOnClickListener(view -> {
            dismiss();
        });

        // Created after the view is inflated, so setContentView can wrap mView in the sheet
        // container that the next step restyles.
        mDia = new BottomSheetDialog(ctx);
        mDia.setContentView(mView);

        try {
            ((ViewGroup)mView.getParent())
                    .setBackgroundResource(android.R.color.transparent);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        mDia.dismiss();
    }

    public void banDiss(){
        // Finds the sheet container by Material's design_bottom_sheet id and turns off hiding, so
        // the sheet cannot be dragged away to close; the container exists because init has already
        // set the content.
        BottomSheetBehavior.from(mDia.getDelegate().findViewById(R.id.design_bottom_sheet)).setHideable(false);
    }

    public void setName(String name) {
        dia_name.setText(name);
    }

    public void setView(View view) {
        // Replaces any earlier content, so the frame holds only the newest view.
        dia_frame.removeAllViews();
        dia_frame.addView(view);
    }

    public void show() {
        mDia.show();
    }

}
