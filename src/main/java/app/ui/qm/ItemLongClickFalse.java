package app.ui.qm;

import android.view.View;

import p.e.a.c.a.d_2;
import p.e.a.c.a.h;

public final class ItemLongClickFalse implements d_2.d_3 {

    /**
     * Shared stateless instance; always returns false.
     */
    public static final ItemLongClickFalse instance = new ItemLongClickFalse();

    @Override
    public final boolean a(d_2<Object, h> adapter, View view, int position) {
        return false;
    }

}
