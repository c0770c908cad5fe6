package app.explorer.type;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stateless marker type with no fields and an empty constructor.
 */
public final class DirectoryViewType implements BaseQuickAdapter.OnItemClickListener {
    public DirectoryViewType() {
    }
}
