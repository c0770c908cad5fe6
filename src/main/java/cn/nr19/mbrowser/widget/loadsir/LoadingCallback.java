/*
 * Supplies LoadSir's loading page from the widget_loadview_loading layout. onReloadEvent returns
 * true, which consumes taps so the reload listener is not called.
 */
package cn.nr19.mbrowser.widget.loadsir;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.R;

import com.kingja.loadsir.callback.Callback;

public class LoadingCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.widget_loadview_loading;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
