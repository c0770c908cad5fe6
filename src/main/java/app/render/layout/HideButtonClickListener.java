/*
 * Click listener that passes its owner's hidebt view and its list view to AppUtils2.toggleView;
 * the clicked view argument is ignored and may be null.
 */
package app.render.layout;

import android.view.View;

import cn.wellalix.exten.qm.mou.list.list.QmrList;
import cn.nr19.mbrowser.R;

import app.ui.AppUtils2;

import org.jetbrains.annotations.Nullable;

/**
 * 隐藏按钮点击监听器
 */
public final class HideButtonClickListener implements View.OnClickListener {
    public final QmrList.ExtendView owner;

    public HideButtonClickListener(QmrList.ExtendView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(@Nullable View view) {
        AppUtils2.toggleView(owner.findViewById(R.id.hidebt), owner.getListView());
    }
}
