/*
 * Shows card pages in a dialog, with one tab for each stored CardSql record. The first time show
 * finds no tabs, load fills them from the database, and it saves a default record first if the
 * table is empty. The add button creates a new record with a unique name. A long press on a tab
 * offers rename or delete, and each change updates the database row and the tab together. Each
 * page gets a CardViewEvent that either dismisses the dialog, or loads a URL and then dismisses
 * it.
 */
package cn.nr19.mbrowser.ui.card;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.sql.CardSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

public class CardVv extends DiaPage {
    @Override
    public void onStart() {
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            JenDia.input(ctx, "添加页面", "页面名称", (text, index) -> {
                // An empty name is dropped without any message.
                if (J.empty(text)) return;
                // Names must be unique across CardSql rows, so any existing row with this name
                // blocks the add.
                if (LitePal.where("name=?",text).find(CardSql.class).size() != 0) {
                    M.echo("添加页面失败，名称冲突！");
                    return;
                }
                CardItem item = new CardItem();
                item.name = text;
                // The record is saved before the tab is created, so the row already has an id when
                // add passes it to addView.
                add(save2Sql(item));
            });
        });
        super.getTabView().setOnTabLongClickListener((view, position) -> {
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), choice -> {
                // Choice indexes follow the option labels passed at the end of the call: 0 is
                // rename and 1 is delete.
                if (choice == 0) {
                    JenDia.input(ctx, "重命名", getPage(position).item.title, (text, index) -> {
                        if (!J.empty(text)) {
                            // Every row with the new name counts as a conflict, including this
                            // page's own row, so entering the unchanged name is also rejected.
                            if (LitePal.where("name=?", text).find(CardSql.class).size() != 0) {
                                M.echo("页面标题冲突！");
                                return;
                            }
                            // The page's sign is used as the row id for the lookup.
                            CardSql sql = LitePal.find(CardSql.class, getPage(position).sign);
                            if (sql == null) {
                                M.echo("修改失败，未知错误");
                                return;
                            }
                            // The row is saved first, then the page title and the tab name are
                            // both updated so the UI matches the stored name.
                            sql.name = text;
                            sql.save();
                            getPage(position).item.title = text;
                            mTab.setTabName(position, text);
                            mTab.notifyDataSetChanged();
                        }
                    });
                } else if (choice == 1) {
                    // At least one page must remain, so the last tab cannot be deleted.
                    if (super.pageSize() == 1) {
                        M.echo("只有一个页面，不可删除！");
                        return;
                    }
                    DiaTools.text(ctx, "删除页面后子卡片也将同时消失！是否确认删除？", (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The row is deleted only after the user confirms with the positive
                            // button, and then the tab is removed.
                            LitePal.delete(CardSql.class,getPage(position).sign);
                            removeTab(position);
                        }
                    });
                }
            },"重命名","删除页面");
        });
    }

    /**
     * Copies the name into its own column so name lookups work, stores the whole item as JSON in
     * value, and saves so the returned record has an id.
     */
    private CardSql save2Sql(CardItem item) {
        CardSql sql = new CardSql();
        sql.name = item.name;
        sql.value = new Gson().toJson(item);
        sql.save();
        return sql;
    }

    /**
     * When the table is empty, one default item is saved and shown; otherwise every row becomes a
     * tab in query order.
     */
    private void load() {
        List<CardSql> sqls = LitePal.findAll(CardSql.class);
        if (sqls.size() == 0) {
            add(save2Sql(CardDefaultDataIninUtils.inin()));
            return;
        }
        for (CardSql k : sqls) {
            add(k);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void add(CardSql sql) {
        // The second argument is true only for the first page added, when the adapter is still
        // empty.
        CardPage page = new CardPage(ctx,nPagerAdapter.size() == 0, sql, new CardViewEvent() {
            @Override
            public void diss() {
                mDia.dismiss();
            }

            @Override
            public void openUrl(String url) {
                // The URL is loaded first and the dialog is closed afterwards.
                MFn.loadUrl(url,false);
                mDia.dismiss();
            }
        });
        super.addView(sql.name,page,sql.getId());
    }

    @Override
    public void show() {
        super.show();
        // Loading only when there are no tabs keeps a reopened dialog from adding every tab a
        // second time.
        if (pageSize() == 0) load();
    }
}
