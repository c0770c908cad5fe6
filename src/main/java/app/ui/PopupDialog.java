/*
 * Dialog whose outside touch dismisses whatever dialog the host currently holds, which need not be
 * this instance.
 */
package app.ui;

import android.content.Context;

public class PopupDialog extends DialogHost.OutsideTouchDialog {
    public final DialogHost host;

    public PopupDialog(DialogHost host, Context context, int themeResId) {
        super(context, themeResId);
        this.host = host;
    }

    @Override
    public void onOutsideTouch() {
        host.dialog.dismiss();
    }
}
