package app.explorer.list;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stateless marker type with no fields and an empty constructor.
 */
public final class FileItemViewType implements BaseQuickAdapter.OnItemLongClickListener {
    public FileItemViewType() {
    }
}
