/*
 * Opens the list entry at a clicked position by passing it, together with the card's CardSql, to
 * CardPageAdapter.openItem. The adapter, list view and sql are fixed at construction. The position
 * is resolved through the list view rather than the clicked adapter.
 */
package app.card.ui;

import android.view.View;

import cn.wellalix.config.sql.CardSql;
import cn.wellalix.exten.card.CardPageAdapter;
import cn.wellalix.widget.listview.ListItem;
import cn.wellalix.widget.listview.ListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class CardItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    public final CardPageAdapter adapter;
    public final ListView listView;
    public final CardSql sql;

    public CardItemClickListener(CardPageAdapter cardPageAdapter, ListView listView, CardSql cardSql) {
        this.adapter = cardPageAdapter;
        this.listView = listView;
        this.sql = cardSql;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        CardPageAdapter cardPageAdapter = this.adapter;
        ListItem listItem = this.listView.getItem(i);
        // A position with no item in the list view is ignored.
        if (listItem != null) {
            CardPageAdapter.openItem(cardPageAdapter, listItem, this.sql);
        }
    }
}
