/*
 * A DrawerLayout that does not intercept move events between 10 and 300 pixels from its own top,
 * so the children there keep receiving those drags instead of the drawer taking them.
 */
package cn.nr19.utils.android.aview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class EBDrawerLayout extends DrawerLayout {
    public EBDrawerLayout(Context context) {
        // Both shorter constructors chain into the three-argument one, so any setup belongs there.
        this(context, null);
    }

    public EBDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EBDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getY is relative to this layout; down events and moves outside the band still go to
        // DrawerLayout.
        if( ev.getAction() == MotionEvent.ACTION_MOVE &&
                ev.getY() > 10 && ev.getY() < 300
        ) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }


}
