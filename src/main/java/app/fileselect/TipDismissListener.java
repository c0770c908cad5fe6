/*
 * Click listener that dismisses the dialog held by the given FileSelector and does nothing else.
 */
package app.fileselect;

import android.view.View;

public final class TipDismissListener implements View.OnClickListener {

    public final FileSelector selector;

    public TipDismissListener(FileSelector fileSelector) {
        this.selector = fileSelector;
    }

    @Override
    public final void onClick(View view) {
        this.selector.dialog.dismiss();
    }
}
