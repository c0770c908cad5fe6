/*
 * Shared long-press handler that ignores the event and returns false, so the long press is
 * reported as unconsumed.
 */
package app.ui.qm;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class ItemLongClickFalse implements BaseQuickAdapter.OnItemLongClickListener {

    /**
     * The class keeps no state, so this one instance can serve every adapter.
     */
    public static final ItemLongClickFalse instance = new ItemLongClickFalse();

    @Override
    public final boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

}
