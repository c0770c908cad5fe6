/*
 * Handles the two buttons of an AlertDialog. Both modes dismiss the dialog first. Mode 0 then
 * finishes App.browserActivity, while mode 1 stores false under the key firstOpen. Other modes
 * throw a NullPointerException.
 */
package unnamed;

import android.view.View;

import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.App;

import app.ui.AppUtils2;

public final class ExitDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object dialog;

    public ExitDialogClickListener(int mode, Object dialog) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            ((androidx.appcompat.app.AlertDialog) dialog).dismiss();
            AppUtils2.putBoolean("firstOpen", false);
            return;
        }
        ((androidx.appcompat.app.AlertDialog) dialog).dismiss();
        // The activity is read from App.browserActivity at click time, not captured when the
        // listener is built.
        BrowserActivity activity = App.browserActivity;
        activity.finish();
    }
}
