/*
 * Inserts the name of a clicked tip list item into a DiaInputE2Code input at the cursor, replacing
 * any selected text, and leaves the cursor just after the inserted text.
 */
package app.fileselect;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.wellalix.widget.DiaInputE2Code;
import cn.nr19.u.view.list.i.IListItem;
import cn.nr19.u.view.list.i.YListView;

import app.ui.StringUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class TipInsertListener implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener {

    public final DiaInputE2Code dialog;

    public final YListView listView;

    public TipInsertListener(DiaInputE2Code diaInputE2Code, YListView yListView) {
        this.dialog = diaInputE2Code;
        this.listView = yListView;
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        DiaInputE2Code diaInputE2Code = this.dialog;
        YListView yListView = this.listView;
        IListItem iListItem = yListView.getItem(position);
        // A null item throws NullPointerException, while a null name or a missing input field ends
        // the click without any change.
        if (iListItem != null) {
            String insertText = iListItem.name;
            if (insertText != null) {
                EditText editText = diaInputE2Code.getInput();
                if (editText != null) {
                    // Insert the tip text at the cursor, replacing any selection
                    int selectionStart = editText.getSelectionStart();
                    Editable text = editText.getText();
                    editText.setText(StringUtilsKt.insertAt(text.toString(), insertText, editText.getSelectionStart(), editText.getSelectionEnd()));
                    // The start was read before setText replaced the content, and the cursor moves
                    // past the insert: start 4 with the name "ab" puts it at 6.
                    editText.setSelection(selectionStart + insertText.length());
                    return;
                }
                return;
            }
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
