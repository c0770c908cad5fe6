package app.ui.qm;

import android.view.View;

import cn.wellalix.page.qm.QmEditorPage;

import p.e.a.c.a.d_2;
import p.e.a.c.a.h;

public final class QmEditorItemClickListener implements d_2.c {

    public final QmEditorPage editorPage;

    public QmEditorItemClickListener(QmEditorPage editorPage) {
        this.editorPage = editorPage;
    }

    /**
     * The item is removed from the list first, and the removed item is then handed to the editor
     * listener. position must be a valid index.
     */
    @Override
    final public void a(d_2<Object, h> adapter, View view, int position) {
        editorPage.editorListener.onItemChosen(editorPage.getListMou().removeItem(position));
    }
}
