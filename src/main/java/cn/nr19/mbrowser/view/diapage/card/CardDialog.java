/*
 * Manages the card pages dialog: each CardSql row becomes one tab holding a CardPage, with the row
 * name as tab label and the row id as the tab's sign. load reads rows on a background thread
 * ordered by position, seeding default data when the table is empty, and add builds each page on
 * the UI thread. The add button and the tab long-press menu create, import, rename, export,
 * reorder and delete pages; reordering and deleting write to LitePal and then reload every tab,
 * adding appends one tab, and renaming patches the open tab in place. show loads only when no
 * pages exist yet.
 */
package cn.nr19.mbrowser.view.diapage.card;

import android.content.ContentValues;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.CardSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.StartUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage1;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

// 卡片弹窗
public class CardDialog extends DiaPage1 {

    public CardDialog(AppCompatActivity ctx) {
        super(ctx);
    }

    @Override
    public void onStart() {

        // Menu indexes follow the label array: 0 添加页面, 1 导入页面, 2 使用帮助, 3 获取扩展, so the switch cases
        // are not in label order.
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(view -> {

            DiaTools.redio_mini(ctx, UView.getX(view),UView.getY(view), index -> {
                switch (index){
                    case 0:
                        DiaTools.input(ctx, "添加页面", "页面名称", (inputText, inputLeftText) -> {
                            // Empty input cancels, and a name already used by any CardSql row is
                            // refused, which keeps page names unique.
                            if(J.empty(inputText)) return;

                            List<CardSql> res = LitePal.where("name=?",inputText).find(CardSql.class);
                            if(res.size()!=0){
                                App.echo("添加页面失败，名称冲突！");
                                return;
                            }

                            CardItem item = new CardItem();
                            item.name = inputText;
                            add(save2Sql(item));

                        });
                        break;
                    case 3:
                        Manager.showGetExt();
                        break;
                    case 1:
                        // The input box is prefilled with the clipboard text.
                        DiaTools.input(ctx, "导入页面", "请粘贴卡片口令进行导入", USystem.getCopyText(ctx), (inputText, inputLeftText) -> {
                            if(J.empty(inputText)) return;
                            try {
                                // The pasted 口令 is turned back into CardItem JSON; any failure
                                // while decoding, parsing or saving lands in the catch and is
                                // shown to the user.
                                String json = KoulingUtils.getJson(inputText, "σσ");
                                CardItem item = new Gson().fromJson(json, CardItem.class);
                                // Same uniqueness rule as adding: an imported page whose name
                                // matches an existing row is rejected.
                                if(LitePal.where("name=?",item.name).find(CardSql.class).size()!=0){
                                    App.echo("导入页面失败，名称冲突！");
                                    return;
                                }
                                CardSql sql = save2Sql(item);
                                add(sql);

                            } catch (Exception e) {
                                App.echo2("安装失败\n\n"+e.toString());
                            }
                        });

                        break;
                    case 2:
                        Manager.load("https://help.example/42.html");
                        dismiss();
                        break;
                }
            }, new String[]{"添加页面", "导入页面", "使用帮助", "获取扩展"});

        });

        super.getTabView().setOnTabLongClickListener((view,pos) -> {


            // Tab menu indexes: 0 编辑, 1 添加, 2 口令, 3 左移, 4 右移, 5 删除; pos is the long-pressed tab
            // and getPage(pos).sign is its CardSql id.
            DiaTools.redio_mini(ctx, UView.getX(view),UView.getY(view), index -> {
                switch (index){
                    case 0:
                        DiaTools.input(ctx, "编辑", getPage(pos).item.title, (inputText, inputLeftText) -> {
                            if(J.empty(inputText)) return;

                            // The duplicate check leaves out this page's own id, so saving an
                            // unchanged name passes.
                            List<CardSql> res = LitePal.where("name=? and id!=?",inputText,String.valueOf(getPage(pos).sign)).find(CardSql.class);
                            if(res.size()!=0){
                                App.echo("标题冲突！");
                                return;
                            }

                            CardSql sql = LitePal.find(CardSql.class, getPage(pos).sign);
                            if(sql == null) {
                                App.echo("修改失败，未知错误");
                                return;
                            }
                            sql.name = inputText;
                            // The name is stored twice, in the name column and inside the value
                            // JSON, so both are rewritten.
                            CardItem cardItem = new Gson().fromJson(sql.value, CardItem.class);
                            cardItem.name = inputText;
                            sql.value = new Gson().toJson(cardItem);
                            sql.save();

                            // Updates the in-memory title, page item and tab label, so no reload is
                            // needed and the page's next save keeps the new name in value.
                            getPage(pos).item.title = inputText;
                            ((CardPage) getPage(pos).item.view).getItem().name = inputText;
                            mTab.setTabName(pos, inputText);
                            mTab.notifyDataSetChanged();
                        });
                        break;
                    case 5:
                        // Deletion is refused while only one page exists, so the dialog always
                        // keeps a page.
                        if(pageSize()==1){
                            App.echo("只有一个页面，不可删除！");
                            return;
                        }
                        DiaTools.text(ctx, "删除页面后子卡片也将同时消失！是否确认删除？", (which, dialog) -> {
                            if (which == 0) {
                                // The page's cards live in the row's value JSON, so deleting the
                                // row removes them; reload then rebuilds all tabs.
                                LitePal.delete(CardSql.class, getPage(pos).sign);
                                reload();
                            }
                        });

                        break;
                    case 4://右移
                    {

                        if(pos == mTab.getTabCount()-1){
                            App.echo("已经是最后的自定义分类了");
                            return;
                        }
                        // Moving right swaps stored positions with the next tab: for pos 1, this
                        // row gets position 2 and the tab at 2 gets position 1, then reload reads
                        // rows by position ascending so the two trade places. The values written
                        // are tab indexes, not the previously stored positions.
                        int np = pos+1;
                        ContentValues values = new ContentValues();
                        values.put("position",np);
                        LitePal.update(CardSql.class,
                                values,
                                nPagerAdapter.getItem(pos).sign);

                        ContentValues values2 = new ContentValues();
                        values2.put("position",pos);
                        LitePal.update(CardSql.class,
                                values2,
                                nPagerAdapter.getItem(np).sign);
                        reload();

                        break;
                    }
                    case 3://左移
                    {
                        if(pos == 0){
                            App.echo("已经是第一个分类了");
                            return;
                        }
                        // Mirror of 右移: for pos 2, this row gets position 1 and the tab at 1 gets
                        // position 2.
                        int np = pos-1;
                        ContentValues values = new ContentValues();
                        values.put("position",np);
                        LitePal.update(CardSql.class,
                                values,
                                nPagerAdapter.getItem(pos).sign);

                        ContentValues values2 = new ContentValues();
                        values2.put("position",pos);
                        LitePal.update(CardSql.class,
                                values2,
                                nPagerAdapter.getItem(np).sign);
                        reload();

                        break;
                    }
                    case 2:
                        try {
                            // Builds a 口令 from the stored name and value JSON and shows it through
                            // the activity given by App.run; a missing row or encoding error is
                            // caught and reported.
                            CardSql sql = LitePal.find(CardSql.class, getPage(pos).sign);

                            String value = sql.value;

                            App.run(activity -> {
                                KoulingUtils.dia(activity, KoulingUtils.en(sql.name, "σσ", value));
                            });


                        } catch (Exception e) {
                            App.echo2("失败\n\n" + e.toString());
                        }
                        break;
                    case 1:
                        // Same flow as 添加页面 on the add button.
                        DiaTools.input(ctx, "添加页面", "页面名称", (inputText, inputLeftText) -> {
                            if(J.empty(inputText)) return;

                            List<CardSql> res = LitePal.where("name=?",inputText).find(CardSql.class);
                            if(res.size()!=0){
                                App.echo("添加页面失败，名称冲突！");
                                return;
                            }

                            CardItem item = new CardItem();
                            item.name = inputText;
                            add(save2Sql(item));

                        });
                        break;
                }
            }, new String[]{"编辑","添加","口令","左移","右移","删除"});
        });

        Manager.showGuide("n_card");
    }

    /**
     * The whole CardItem goes into value as JSON next to its name; position is not set here. After
     * save the returned row carries the id that add uses as the tab sign.
     */
    private CardSql save2Sql(CardItem item){
        CardSql sql = new CardSql();
        sql.name = item.name;
        sql.value = new Gson().toJson(item);
        sql.save();
        return sql;
    }

    private void reload(){
        clear();
        load();
    }

    private void load(){
        // Rows are queried off the UI thread; each add then posts its page to the UI thread in
        // query order.
        clear();
        new Thread(()->{
            List<CardSql> res = LitePal.order("position asc").find(CardSql.class);
            if(res.size() == 0){
                // An empty table is seeded with StartUtils' default CardItem, which is saved first
                // so the page has an id; a null default leaves the dialog without pages.
                CardItem item = StartUtils.getDefaultData(ctx);
                if(item!=null) {
                    CardSql sql = save2Sql(item);
                    add(sql);
                }
            }else {
                for (CardSql sql : res) {
                    add(sql);
                }
            }
        }).start();

    }

    private void add(CardSql sql){
        // Page creation and addView run on the UI thread because load calls add from a background
        // thread.
        App.uiThread(() -> {
        // The boolean is true only when the adapter holds no pages yet, which is the case for the
        // first page added.
        CardPage page = new CardPage(ctx, nPagerAdapter.size() == 0,sql, new CardViewEvent() {
            @Override
            public void diss() {
                CardDialog.this.dismiss();
            }

            @Override
            public void openUrl(String url) {
                // Opening a link from a card loads it and closes the dialog.
                Manager.load(url);
                CardDialog.this.dismiss();

            }
        });

            super.addView(sql.name,page,sql.id);
        });
    }



    @Override
    public void show() {
        super.show();
        // Pages stay in place between shows; load runs only when no page exists yet.
        if(pageSize() == 0) {
            load();
        }
    }
}
