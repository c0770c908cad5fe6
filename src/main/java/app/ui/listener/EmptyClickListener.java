package app.ui.listener;

import android.view.View;

import p.e.a.c.a.d_2;
import p.e.a.c.a.h;

/**
 * 空长按事件
 */
public final class EmptyClickListener implements d_2.d_3 {

    /**
     * Always returns false and has no other effect.
     */
    @Override
    public final boolean a(d_2<Object, h> adapter, View view, int position) {
        return false;
    }

}
