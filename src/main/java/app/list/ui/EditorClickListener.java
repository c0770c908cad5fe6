/*
 * Click handler that asks the editor to show its element tools for the bound list view. The
 * clicked view is ignored, so v may be null.
 */
package app.list.ui;

import android.view.View;

import cn.wellalix.exten.qm.edit.QmEditorMouView;
import cn.nr19.u.view.list.list_ed.EdListView;

import org.jetbrains.annotations.Nullable;

public final class EditorClickListener implements View.OnClickListener {

    public final QmEditorMouView editor;
    public final EdListView listView;


    @Override
    public final void onClick(@Nullable View v) {
        editor.showElementTools(listView);
    }

    public EditorClickListener(QmEditorMouView editor, EdListView listView) {
        this.editor = editor;
        this.listView = listView;
    }
}
