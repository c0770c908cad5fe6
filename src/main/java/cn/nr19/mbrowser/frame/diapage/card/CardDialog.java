/*
 * Dialog that shows each stored CardSql row as a tab page and lets the user add, rename and delete
 * pages. show() calls load() only when no pages exist yet. load() reads every row on a worker
 * thread, saving the built-in default card first if the table is empty. Each row then goes through
 * add(), which builds the page on the main thread. A row's id becomes its tab's sign, which rename
 * and delete use to find that row again. A page that opens a URL loads it through Manager and
 * closes the dialog.
 */
package cn.nr19.mbrowser.frame.diapage.card;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.sql.CardSql;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage1;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

public class CardDialog extends DiaPage1 {

    @Override
    public void onStart() {
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {

                // An empty name is ignored, and a name already held by a row is rejected. The item
                // is saved before add() is called, so the new tab receives the row's real id.
                DiaTools.input(ctx, "添加页面", "页面名称", (v1, v2) -> {
                    if (J.empty(v1)) return;
                    if (LitePal.where("name=?",v1).find(CardSql.class).size() != 0) {
                        App.echo("添加页面失败，名称冲突！");
                        return;
                    }

                    CardItem item = new CardItem();
                    item.name = v1;

                    add(save2Sql(item));
                });
            }
        });
        // A long press opens a two-item menu: choice 0 renames the page and choice 1 deletes it.
        super.getTabView().setOnTabLongClickListener((tabview,pos) -> {
            DiaTools.redio_mini(ctx, UView.getX(tabview), UView.getY(tabview), w -> {
                switch (w) {
                    case 0:
                        DiaTools.input(ctx, "重命名",getPage(pos).item.title, (v,s) -> {
                            if (J.empty(v)) return;
                            // This page's own row is left out, so keeping the current name is no
                            // conflict.
                            if (LitePal.where("name=? and id!=?",v,String.valueOf(getPage(pos).sign)).find(CardSql.class).size() != 0) {
                                App.echo("页面标题冲突！");
                                return;
                            }
                            // Reloads the row by its id; a null result means the row is gone, and
                            // nothing is changed.
                            CardSql csql = LitePal.find(CardSql.class,getPage(pos).sign);
                            if (csql == null) {
                                App.echo("修改失败，未知错误");
                                return;
                            }

                            csql.name = v;
                            csql.save();
                            // Updates the in-memory title and the tab label, so the screen matches
                            // the saved name without a reload.
                            getPage(pos).item.title = v;
                            mTab.setTabName(pos,v);
                            mTab.notifyDataSetChanged();
                        });
                        break;
                    case 1:
                        // Deletion is refused when this is the only page.
                        if (super.pageSize() == 1) {
                            App.echo("只有一个页面，不可删除！");
                            return;
                        }
                        String s = "删除页面后子卡片也将同时消失！是否确认删除？";
                        DiaTools.text(ctx, s, (i,d)->{
                            // Only choice 0 deletes. The row is removed before its tab, and the
                            // page's blocks live inside that row's JSON, so they are removed with
                            // it.
                            if (i == 0) {
                                LitePal.delete(CardSql.class, getPage(pos).sign);
                                removeTab(pos);
                            }
                        });
                        break;
                }
            },new String[]{
                    "重命名",
                    "删除页面"
            });
        });
    }

    /**
     * The whole item is serialized into value, while name is copied to its own column so the name
     * checks above can query it. save() gives the row its id.
     */
    private CardSql save2Sql(CardItem item) {
        CardSql csql = new CardSql();
        csql.name = item.name;
        csql.value = new Gson().toJson(item);
        csql.save();
        return csql;
    }

    private void load() {
        new Thread(()-> {
            List<CardSql> sqls = LitePal.findAll(CardSql.class);
            // Only when the table is empty is the default card saved and shown.
            if (sqls.size() == 0) {
                add(save2Sql(CardDefaultDataIninUtils.inin()));
                return;
            }
            for(CardSql sql: sqls) {
                add(sql);
            }
        }).start();
    }

    private void add(CardSql sql) {
        // The page is built and attached through the main-thread handler because load() calls this
        // from a worker thread.
        App.getHandler().post(()-> {
            // The second argument is whether the adapter is still empty when this runnable runs.
            CardPage page = new CardPage(ctx, nPagerAdapter.size() == 0, sql, new CardViewEvent() {
                @Override
                public void diss() {
                    CardDialog.this.dismiss();
                }

                @Override
                public void openUrl(String url) {
                    Manager.load(url);
                    CardDialog.this.dismiss();
                }
            });
            // The row id is passed as the page's sign.
            super.addView(sql.name, page,sql.getId());
        });
    }

    @Override
    public void show() {
        super.show();
        // Without this guard, reopening the dialog would add every row again as duplicate tabs.
        if (pageSize() == 0) load();
    }
}
