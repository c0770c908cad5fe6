/*
 * Shows the bookshelf: init reads saved BookSql rows into a three-column list, and tapping a book
 * or choosing 打开 in its long-press menu calls open, which re-reads the full row and starts the
 * novel or comic reader. The long-press menu can also delete one row, delete every row, or run a
 * throttled update check. Each list item carries its row id, so the per-item actions go back to
 * LitePal by that id rather than keeping records in memory.
 */
package cn.nr19.mbrowser.view.diapage.book;

import android.content.Intent;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.BookSql;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.activity.ComicActivity;
import cn.nr19.mbrowser.view.activity.ReadActivity;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.view.main.pageview.comic.ComicItem;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

// 书架
public class BookListDialog extends DiaPage3 {

    /**
     * Grid of shelf entries; each item's id holds the BookSql row id and type2 holds the row type
     * that open dispatches on.
     */
    private IListView mList;

    @Override
    protected void init() {
        super.init();

        mList = new IListView(ctx);
        mList.nRowSize = 3;
        mList.inin(R.layout.book_item);

        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A list holding only an item named 說明 is the placeholder added when the shelf is
            // empty, so tapping it loads the help page instead of opening a book; the dialog is
            // dismissed in both branches.
            if(mList.size()==1&& mList.getName(position).equals("說明")) {
                Manager.load("https://help.example/34.html");
            }else {
                open(position);
            }
            dismiss();
        });

        mList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Menu indexes follow the label array at the end of the call: 0 打开, 1 检测更新, 2 删除, 3
            // 删除所有.
            DiaTools.redio_mini(ctx, mList.nDownX,UView.getY(view), index -> {
                switch (index){
                    case 3:
                        DiaTools.text(ctx, "是否确认删除书架所有书签", (which, dialog) -> {
                            if(which == 0){
                                // Removes every BookSql row and empties the list; the empty-shelf
                                // placeholder is only added in init, so it does not reappear until
                                // the dialog is built again.
                                LitePal.deleteAll(BookSql.class);
                                mList.clear();
                            }
                        });
                        break;
                    case 2:
                        DiaTools.text(ctx, "删除确认", (which, dialog) -> {
                            if(which == 0) {
                                // The row and the list entry are removed together so positions
                                // keep matching ids.
                                LitePal.delete(BookSql.class, mList.get(position).id);
                                mList.delItem(position);
                            }
                        });
                        break;
                    case 1:
                    {
                        BookSql sql = LitePal.find(BookSql.class, mList.get(position).id);
                        if(sql == null) return;

                        // 30 秒内不可重复检测
                        if(sql.time+30000>System.currentTimeMillis()){
                            App.echo("请不要重复操作");
                            return;
                        }else {
                            // The stamp is saved before the check itself, so a second request at
                            // t+10000 ms is refused while one at t+31000 ms passes; the same time
                            // field also feeds the list's time text on the next load.
                            sql.time = System.currentTimeMillis();
                            sql.save();
                        }

                        App.echo("暂不支持..");
                        break;
                    }
                    case 0:
                        open(position);
                        break;
                }
            }, new String[]{"打开","检测更新","删除","删除所有"});

            // Returning true here consumes the long-click.
            return true;
        });

        // Only these four display columns are read; the serialized item and the chapter are
        // fetched again by id in open.
        List<BookSql> res = LitePal.select("name","img","time","type")
                .find(BookSql.class);

        for(BookSql sql : res){
            IListItem i = new IListItem();
            i.id = sql.id;
            i.name = sql.name;
            i.img = sql.img;
            i.msg = UText.getTimeText(sql.time);
            i.type2 = sql.type;
            mList.add(i);
        }
        // An empty shelf gets a single placeholder item with no row behind it, which the click
        // handler recognises by its name.
        if(mList.size()==0){
            IListItem i = new IListItem();
            i.imgId = R.mipmap.ic_mmm;
            i.name = "說明";
            mList.add(i);

        }

        setName("书架");
        setView(mList);
    }

    private void open(int i){
        // Type 0 opens ReadActivity and type 11 opens ComicActivity; any other type does nothing.
        if(mList.get(i).type2 == 0) {
            // The full row is needed here because the list was built from a partial select;
            // sql.item holds the Gson JSON of the reader item.
            BookSql sql = LitePal.find(BookSql.class, mList.get(i).id);
            ReadItem item = new Gson().fromJson(sql.item, ReadItem.class);
            Intent in = new Intent(App.getAty(), ReadActivity.class);
            in.putExtra("readItem", item);
            in.putExtra("title", sql.name);
            in.putExtra("desc", false);
            // The cover comes from the host vars entry "img", and position resumes the reader at
            // the saved chapter.
            in.putExtra("img", OItemUtils.getValue(item.qnHost.vars,"img"));
            in.putExtra("position", sql.chapter);
            ctx.startActivity(in);
        }else if(mList.get(i).type2 == 11){
            BookSql sql = LitePal.find(BookSql.class, mList.get(i).id);
            ComicItem item = new Gson().fromJson(sql.item, ComicItem.class);
            Intent in = new Intent(App.getAty(), ComicActivity.class);
            in.putExtra("item", item);
            in.putExtra("title", sql.name);
            in.putExtra("desc", false);
            in.putExtra("img", OItemUtils.getValue(item.qnHost.vars,"img"));
            in.putExtra("position", sql.chapter);
            ctx.startActivity(in);
        }
    }

}
