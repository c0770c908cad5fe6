/*
 * Builds a bottom-sheet dialog with a title, a frame for one caller-supplied view and two buttons
 * that both dismiss it. init inflates the layout and creates the dialog, so setOnDismissListener,
 * banDiss and show work only after construction.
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

public class DiaPage2{
    public BottomSheetDialog mDia;
    public Activity ctx;
    public View mView;
    public ImageView dia_icon2;
    public TextView dia_name;
    public FrameLayout dia_frame;
    protected View mComplete;

    public void setOnDismissListener(DialogInterface.OnDismissListener o) {
        mDia.setOnDismissListener(o);
    }

    public DiaPage2() {
        init();
    }
    /**
     * The click handlers read mDia only when tapped, and by then it has been assigned below; the
     * complete button is also kept in mComplete for subclasses.
     */
    protected void init() {
        ctx = App.getCtx();
        mView = View.inflate(ctx, R.layout.diapage2,null);
        mComplete = mView.findViewById(R.id.complete);
        dia_frame = (FrameLayout) mView.findViewById(R.id.frame);
        dia_name = (TextView) mView.findViewById(R.id.name);
        dia_icon2 = (ImageView) mView.findViewById(R.id.icon2);
        mView.findViewById(R.id.exit).setOnClickListener(v->{
            mDia.dismiss();
        });
        mView.findViewById(R.id.complete).setOnClickListener(view -> {
            mDia.dismiss();
        });
        mDia = new BottomSheetDialog(ctx);
        mDia.setContentView(mView);
        // Clears the background of the sheet container that holds mView; failures are printed and
        // ignored.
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
     * Replaces whatever the frame held, so it shows one view at a time.
     */
    public void setView(View v) {
        dia_frame.removeAllViews();
        dia_frame.addView(v);
    }
    public void show() {
        mDia.show();
    }
}
