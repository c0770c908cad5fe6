/*
 * A tap on a row opens an edit/delete menu at the view's on-screen coordinates from UView;
 * SpacerPositionAction receives the choice along with this handler and the row position.
 */
package app.explorer.type;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.nr19.mbrowser.R;
import cn.nr19.utils.android.UView;
import cn.wellalix.config.App;
import cn.wellalix.exten.webextensions.editor.SpacerPositionAction;
import cn.wellalix.utils.DiaUtils;

/**
 * Item click of the row: opens its menu (edit, delete).
 */
public final class ItemSpacerType implements BaseQuickAdapter.OnItemClickListener {
    public ItemSpacerType() {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter argument is not used; the action gets only the position to identify the row.
        DiaUtils.INSTANCE.redio_mini(UView.getX(view), UView.getY(view), new SpacerPositionAction(this, position),
                App.Companion.getStringRes(R.string.edit), App.Companion.getStringRes(R.string.delete));
    }
}
