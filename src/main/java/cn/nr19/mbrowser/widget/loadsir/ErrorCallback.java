/*
 * Supplies LoadSir's error-state page from the widget_loadview_error layout. onReloadEvent returns
 * true, which consumes taps so the reload listener is not called.
 */
package cn.nr19.mbrowser.widget.loadsir;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.R;

import com.kingja.loadsir.callback.Callback;

public class ErrorCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.widget_loadview_error;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
