/*
 * A tap on a directory row opens a one-entry edit menu at the view's on-screen coordinates from
 * UView; DirectoryPositionAction receives the choice along with this handler and the row position.
 */
package app.explorer.type;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.nr19.mbrowser.R;
import cn.nr19.utils.android.UView;
import cn.wellalix.config.App;
import cn.wellalix.exten.webextensions.editor.DirectoryPositionAction;
import cn.wellalix.utils.DiaUtils;

/**
 * Item click of a directory row: opens its menu (edit).
 */
public final class DirectoryViewType implements BaseQuickAdapter.OnItemClickListener {
    public DirectoryViewType() {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter argument is not used; the action gets only the position to identify the row.
        DiaUtils.INSTANCE.redio_mini(UView.getX(view), UView.getY(view), new DirectoryPositionAction(this, position),
                App.Companion.getStringRes(R.string.edit));
    }
}
