/*
 * Supplies LoadSir's empty-state page from the widget_loadview_empty layout. onReloadEvent returns
 * false, so a tap on it goes on to the reload listener.
 */
package cn.nr19.mbrowser.widget.loadsir;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.R;

import com.kingja.loadsir.callback.Callback;

public class EmptyCallback extends Callback {
    @Override protected int onCreateView() {
        return R.layout.widget_loadview_empty;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }
}
