/*
 * Closes an InputDialog on a cancel click without reading its text, calling the keyboard toggle on
 * the dialog's td edit field before the dialog goes away.
 */
package app.fileselect;

import android.view.View;
import android.widget.EditText;

import app.ui.ids.ViewIds;
import app.ui.AppUtils2;

public final class CancelClickListener implements View.OnClickListener {

    public final InputDialog dialog;

    public CancelClickListener(InputDialog inputDialog) {
        this.dialog = inputDialog;
    }

    @Override
    public final void onClick(View view) {
        AppUtils2.toggleKeyboard(this.dialog.getCtx(), (EditText) this.dialog.getRoot().findViewById(ViewIds.td), true);
        this.dialog.dismiss();
    }
}
