/*
 * A nav bar button that draws a padded icon and, for the indexed multi-window type, a small
 * centred text overlay. inin switches the button's type and rebuilds its children on the UI thread
 * only when the type actually changes. setImageView and setText then fill whichever views exist,
 * and do nothing when the needed view is missing.
 */
package cn.nr19.mbrowser.view.main.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.colorui.widget.ColorTextView;
import cn.nr19.u.utils.Fun;

public class NavButtonView extends FrameLayout {
    private ImageView mImageView;
    private TextView mTextView;
    public  OnNavButtonDataListener l;
    public int type;

    public NavButtonView(Context context) {
        super(context);
        init();
    }

    public NavButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Drops any previous icon view before creating one with 17dp padding on every side; failures
     * are reported through App.echo instead of thrown.
     */
    private void init() {
        if (mImageView!=null) {
            this.removeView(mImageView);
            mImageView = null;
        }
        try {
            mImageView = new ImageView(this.getContext());
            int pad = Fun.dip2px(this.getContext(),17);
            mImageView.setPadding(pad,pad,pad,pad);
            this.addView(mImageView);
        }catch (Exception e) {
            App.echo("瞄了个迷，一只老鼠刚刚跑过去了。\n\n"+e.toString());
        }
    }
    public void inin(int type) {
        // Same type: the icon is recreated only if it is missing, and any text overlay is kept.
        if (this.type==type) {
            if (mImageView==null) {
                init();
            }
            this.type = type;
            return;
        }
        this.type = type;
        App.uiThread(()-> {
            this.removeAllViews();
            init();
            // The text view is added after the icon and fills the button, so it is drawn on top of
            // the icon.
            if (type==NavFunList.多窗口带索引) {
                mTextView = new ColorTextView(this.getContext());
                mTextView.setTextSize(10);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setTextColor(MColor.name());
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                this.addView(mTextView,lp);
            }
        });
    }
    public ImageView getImageView() {
        return mImageView;
    }
    public void setImageView(int resId) {
        try {
            if (mImageView!=null) {
                mImageView.setImageResource(resId);
            }
        }catch (Exception e) {
        }
    }
    public void setText(String str) {
        // mTextView is created only for 多窗口带索引; until then this call does nothing.
        if (mTextView==null) {
            return;
        }
        mTextView.setText(str);
    }
}
