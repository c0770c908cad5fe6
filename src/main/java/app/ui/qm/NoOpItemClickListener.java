package app.ui.qm;

import android.view.View;

import p.e.a.c.a.d_2;
import p.e.a.c.a.h;

public final class NoOpItemClickListener implements d_2.c {

    /**
     * Shared stateless instance; clicks are ignored.
     */
    public static final NoOpItemClickListener instance = new NoOpItemClickListener();

    @Override
    public final void a(d_2<Object, h> adapter, View view, int position) {
    }

}
