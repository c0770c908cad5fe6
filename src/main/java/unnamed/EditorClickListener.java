package unnamed;

import android.view.View;

import cn.wellalix.exten.qm.edit.QmEditorMouView;

import org.jetbrains.annotations.Nullable;

import app.ui.AppUtils2;

/**
 * Mode 0 shows a menu anchored at the clicked view. Mode 1 opens the editor. Both use getMou from
 * the editor. Any other mode throws a NullPointerException.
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
            editor.edit(QmEditorMouView.getMou(editor));
            return;
        }
        AppUtils2.showMenu(v, QmEditorMouView.getMou((QmEditorMouView) this.editor));
    }
}
