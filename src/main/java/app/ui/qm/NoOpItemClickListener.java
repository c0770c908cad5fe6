/*
 * Item click handler that ignores every tap. The class keeps no state, so its one shared instance
 * can be set on any adapter.
 */
package app.ui.qm;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class NoOpItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    public static final NoOpItemClickListener instance = new NoOpItemClickListener();

    @Override
    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

}
