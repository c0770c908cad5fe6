/*
 * Long-press handler that does nothing and returns false, so the long click is reported as not
 * consumed.
 */
package app.ui.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 空长按事件
 */
public final class EmptyClickListener implements BaseQuickAdapter.OnItemLongClickListener {

    @Override
    public final boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

}
