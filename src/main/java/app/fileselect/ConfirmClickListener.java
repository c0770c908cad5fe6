/*
 * Submits an InputDialog on a confirm click: it toggles the keyboard for the td edit field, passes
 * the field's current text to the listener, then dismisses the dialog.
 */
package app.fileselect;

import android.view.View;
import android.widget.EditText;

import app.ui.ids.ViewIds;
import app.ui.AppUtils2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmClickListener implements View.OnClickListener {

    public final InputDialog dialog;

    public final Function1 listener;

    public ConfirmClickListener(InputDialog inputDialog, Function1 function1) {
        this.dialog = inputDialog;
        this.listener = function1;
    }

    @Override
    public final void onClick(View view) {
        AppUtils2.toggleKeyboard(this.dialog.getCtx(), (EditText) this.dialog.getRoot().findViewById(ViewIds.td), true);
        // The listener runs before dismiss, while the root view and its text can still be reached;
        // a missing td field throws NullPointerException at the check.
        Function1 function1 = this.listener;
        EditText editText = (EditText) this.dialog.getRoot().findViewById(ViewIds.td);
        Intrinsics.checkNotNullExpressionValue(editText, "mRoot.td");
        function1.invoke(editText.getText().toString());
        this.dialog.dismiss();
    }
}
