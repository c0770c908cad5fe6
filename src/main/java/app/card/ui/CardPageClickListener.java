/*
 * Opens the result behind a clicked banner page through CardPageAdapter.openItem. The page index
 * is used directly as an index into the CardSql's result list.
 */
package app.card.ui;

import android.view.View;

import cn.wellalix.config.sql.CardSql;
import cn.wellalix.exten.card.CardPageAdapter;
import cn.wellalix.widget.listview.ListItem;

import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;

public final class CardPageClickListener implements BannerViewPager.OnPageClickListener {
    public final CardPageAdapter adapter;
    public final CardSql sql;

    public CardPageClickListener(CardPageAdapter cardPageAdapter, CardSql cardSql) {
        this.adapter = cardPageAdapter;
        this.sql = cardSql;
    }

    @Override
    public final void onPageClick(View view, int i) {
        CardPageAdapter cardPageAdapter = this.adapter;
        ArrayList resultList = this.sql.getResultList();
        // A missing result list means the click is ignored.
        if (resultList == null) {
            return;
        }
        // The index has to lie within the list. For example, page 3 in a list of two entries makes
        // get throw.
        ListItem listItem = (ListItem) resultList.get(i);
        if (listItem != null) {
            CardPageAdapter.openItem(cardPageAdapter, listItem, this.sql);
        }
    }
}
