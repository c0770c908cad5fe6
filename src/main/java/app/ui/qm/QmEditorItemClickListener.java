package app.ui.qm;

import android.view.View;

import cn.wellalix.page.qm.QmEditorPage;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class QmEditorItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    public final QmEditorPage editorPage;

    public QmEditorItemClickListener(QmEditorPage editorPage) {
        this.editorPage = editorPage;
    }

    /**
     * The clicked module's sign (the row's name) is handed to the editor listener, which opens that
     * module for editing.
     */
    @Override
    final public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        editorPage.getEditorListener().setSelected(editorPage.getListMou().getItemName(position));
    }
}
