/*
 * Dismiss listener that clears FLAG_ALT_FOCUSABLE_IM on the given dialog's window once that dialog
 * closes.
 */
package app.touch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import org.jetbrains.annotations.Nullable;

public final class DialogFlagClearer implements DialogInterface.OnDismissListener {

    /**
     * This is the dialog whose window is changed; the DialogInterface passed to onDismiss is not
     * used.
     */
    public final Dialog dialog;

    public DialogFlagClearer(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(@Nullable DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
