/*
 * A layout that reports its own height to a single listener, once when the listener is registered
 * and again after each layout pass that changes its bounds.
 */
package cn.nr19.mbrowser.frame.main;

import android.content.Context;
import android.util.AttributeSet;

import cn.nr19.u.colorui.widget.ColorLinerLayout;

public class FView extends ColorLinerLayout {

    private onChangeListener nListener;

    public FView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Layout passes that leave the bounds unchanged are skipped, so the listener fires only on
        // real size or position changes.
        if(!changed) {
            return;
        }
        if(nListener != null) {
            // The value passed is the height, b - t.
            nListener.heightChange(b - t);
        }
    }

    public void setOnChangeListenr(onChangeListener listener) {
        nListener = listener;
        // The listener is called at once with the current height, which is 0 before the first
        // layout; passing null throws here.
        listener.heightChange(getHeight());
    }

    public interface onChangeListener {
        void heightChange(int height);
    }
}
