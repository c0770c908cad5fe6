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
     * The item is removed from the list first, and the removed item is then handed to the editor
     * listener. position must be a valid index.
     */
    @Override
    final public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        editorPage.editorListener.onItemChosen(editorPage.getListMou().removeItem(position));
    }
}
