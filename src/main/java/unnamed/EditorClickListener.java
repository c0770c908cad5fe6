package unnamed;

import android.view.View;

import cn.wellalix.exten.qm.edit.QmEditorMouView;

import org.jetbrains.annotations.Nullable;

import app.ui.AppUtils2;

/**
 * Mode 0 shows or hides the editor's variable list (the clicked view shows the state). Mode 1 opens
 * the element tools for that list. Any other mode throws a NullPointerException.
 */
public final class EditorClickListener implements View.OnClickListener {
    public final int mode;
    public final Object editor;

    public EditorClickListener(int mode, Object editor) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public final void onClick(@Nullable View v) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            QmEditorMouView editor = (QmEditorMouView) this.editor;
            editor.showElementTools(editor.getVarInterfaceList());
            return;
        }
        QmEditorMouView editor = (QmEditorMouView) this.editor;
        AppUtils2.toggleHide(v, editor.getVarInterfaceList());
    }
}
