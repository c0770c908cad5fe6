/*
 * Builds a bottom-sheet dialog with a title, a frame for one view and an exit button, plus a
 * loading indicator that ininEnd hides. The dialog is created in init, which the constructor
 * calls, and the other methods depend on it having run.
 */
package cn.nr19.mbrowser.ui.diapage.dia;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DiaPage_debug {
    public BottomSheetDialog mDia;
    public Activity ctx;
    public View mView;
    public ImageView dia_icon2;
    public TextView dia_name;
    public FrameLayout dia_frame;

    public void setOnDismissListener(DialogInterface.OnDismissListener o) {
        mDia.setOnDismissListener(o);
    }

    public DiaPage_debug() {
        init();
    }
    /**
     * The exit handler reads mDia only when tapped, after the assignment below has run; the sheet
     * container's background is cleared the same way as in the other dialog pages.
     */
    public void init() {
        ctx = App.getCtx();
        mView = View.inflate(ctx, R.layout.diapage_debug,null);
        dia_frame = (FrameLayout) mView.findViewById(R.id.frame);
        dia_name = (TextView) mView.findViewById(R.id.name);
        mView.findViewById(R.id.exit).setOnClickListener(v->{
            mDia.dismiss();
        });
        mDia = new BottomSheetDialog(ctx);
        mDia.setContentView(mView);
        try {
            ((ViewGroup)mView.getParent()).setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void banDiss() {
        BottomSheetBehavior b = BottomSheetBehavior.from(mDia.getDelegate().findViewById(R.id.design_bottom_sheet));
        b.setHideable(false);
    }
    public void setName(String str) {
        dia_name.setText(str);
    }
    /**
     * Removes any previous child before adding, so only one view is shown.
     */
    public void setView(View v) {
        dia_frame.removeAllViews();
        dia_frame.addView(v);
    }
    public void show() {
        mDia.show();
    }

    /**
     * Hides the loading view once content is ready, looking it up by id on each call.
     */
    public void ininEnd() {
        mView.findViewById(R.id.loadView).setVisibility(View.GONE);
    }

    public void ininErr(String err) {

    }
}
