/*
 * Inserts the name of a clicked tip from the InputDialog's listTips list into its td edit field at
 * the cursor, replacing any selection, and places the cursor after the insert. Both views are
 * found through the dialog's root on each click.
 */
package app.fileselect;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.nr19.u.view.list.i.IListItem;
import cn.nr19.u.view.list.i.YListView;

import app.ui.ids.ViewIds;
import app.ui.StringUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class TipItemClickListener implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {

    public final InputDialog dialog;

    public TipItemClickListener(InputDialog inputDialog) {
        this.dialog = inputDialog;
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        EditText editText = (EditText) this.dialog.getRoot().findViewById(ViewIds.td);
        Intrinsics.checkNotNullExpressionValue(editText, "mRoot.td");
        YListView yListView = (YListView) this.dialog.getRoot().findViewById(ViewIds.listTips);
        IListItem iListItem = yListView.getItem(position);
        if (iListItem != null) {
            String insertText = iListItem.name;
            // A null name becomes an empty string, so the insert still runs with empty text and
            // the cursor is set back to the selection start; a null item throws
            // NullPointerException.
            if (insertText == null) {
                insertText = "";
            }
            Intrinsics.checkNotNullParameter(editText, "td");
            Intrinsics.checkNotNullParameter(insertText, "insertText");
            // Insert the tip text at the cursor, replacing any selection
            int selectionStart = editText.getSelectionStart();
            Editable text = editText.getText();
            editText.setText(StringUtilsKt.insertAt(text.toString(), insertText, editText.getSelectionStart(), editText.getSelectionEnd()));
            // The cursor goes to the old start plus the inserted length: start 2 with the name
            // "abc" gives 5.
            editText.setSelection(selectionStart + insertText.length());
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
