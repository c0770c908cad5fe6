/*
 * Handles long presses on card items. It only checks that its adapter is present and then returns
 * false, so the press is reported as not handled.
 */
package app.card.ui;

import android.view.View;

import cn.wellalix.exten.card.CardPageAdapter;

import java.util.Objects;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class CardItemLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {
    public final CardPageAdapter adapter;
    public final BaseViewHolder holder;

    public CardItemLongClickListener(CardPageAdapter cardPageAdapter, BaseViewHolder baseViewHolder) {
        this.adapter = cardPageAdapter;
        this.holder = baseViewHolder;
    }

    @Override
    public final boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // A listener built with a null adapter throws NullPointerException here on every long
        // press.
        Objects.requireNonNull(this.adapter);
        return false;
    }
}
