/*
 * Supplies LoadSir's timeout page by reusing the widget_loadview_empty layout. onReloadEvent
 * returns true, which consumes taps before they reach the reload listener.
 */
package cn.nr19.mbrowser.widget.loadsir;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.R;

import com.kingja.loadsir.callback.Callback;

public class TimeoutCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.widget_loadview_empty;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
