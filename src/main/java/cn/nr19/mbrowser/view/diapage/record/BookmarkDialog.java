/*
 * Shows bookmarks as tabbed pages, one page per category. load adds a fixed page with sort 0 first
 * and then one page per BookmarkSortSql row, and addPage fills each page from the BookmarkSql rows
 * whose sort equals that page's sign. The add button opens a popup with four actions: create a
 * category, add a web page, import an HTML file through BookmarkUtils.installBookmark, or export
 * the text built by BookmarkUtils.getBookHtmlWord. Long-pressing a tab renames or deletes a
 * category, and long-pressing an item opens, edits, sorts or deletes it. Structural changes go
 * through reload, which clears all pages, runs load again and restores the current tab index.
 */
package cn.nr19.mbrowser.view.diapage.record;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.DataHelper;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.activity.SortActivity;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.io.Serializable;

import org.litepal.LitePal;

public class BookmarkDialog extends DiaPage {

    @Override
    public void onStart() {

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v-> {
            // The popup's x position is the button's x minus 10 dp converted to pixels, so the
            // popup sits slightly left of the button.
            float s = ((float)UView.getX(v))-Fun.dip2px(ctx,10);
            DiaTools.redio_mini(
                    ctx,
                    s,UView.getY(v),
                    index -> {
                        // Each index follows the order of the four labels passed below: 0 adds a
                        // category, 1 adds a web page, 2 imports and 3 exports.
                        switch (index) {
                            case 0:
                                DiaTools.input(ctx, "添加分类", "名称", (text, input) -> {
                                    // An empty name closes the dialog without creating anything or
                                    // showing a message.
                                    if (text.isEmpty()) return;

                                    // Category names must be unique, and an exact-name match
                                    // rejects the new name with a message.
                                    if (LitePal.where("name=?",text).find(BookmarkSortSql.class).size() > 0) {
                                        App.echo("添加失败：名称冲突");
                                        return;
                                    }
                                    BookmarkSortSql sql = new BookmarkSortSql();
                                    sql.name = text;
                                    // The row is saved before addPage so that getId returns the
                                    // stored id, which becomes the page sign and the sort value
                                    // that bookmarks in this category carry.
                                    sql.save();
                                    addPage(sql.name,sql.getId());

                                });
                                break;
                            case 1:

                                // Passes null for both values, and reloads all pages only when the
                                // callback reports success.
                                RecordUtils.addWebBookmark(ctx,null,null,v1->{
                                    if (v1) {
                                        reload();
                                    } else App.echo("添加失败");
                                });
                                break;
                            case 2: {
                                downBookmark();
                                break;
                            }
                            case 3: {
                                // Export runs only when the callback gets true for
                                // WRITE_EXTERNAL_STORAGE; otherwise a text dialog reports the
                                // missing permission.
                                Pw.get(isOK->{
                                    if (!isOK) {
                                        DiaTools.text(ctx,"没有文件读写权限！");
                                    } else {
                                        outBookmark();
                                    }
                                },Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                break;
                            }
                        }
                    },
                    new String[]{
                            "添加分类","添加网页","导入书签","导出书签"
                    }
            );
        });

        getTab().setOnTabLongClickListener((long_v, pageIndex) -> {

            // Page 0 is the default page added by load with sort 0, and it has no BookmarkSortSql
            // row behind it, so it cannot be renamed or deleted.
            if (pageIndex == 0) {
                App.echo("默认分类不可操作");
                return;
            }


            DiaTools.redio_mini(
                    ctx,
                    UView.getX(long_v),UView.getY(long_v),
                    index -> {
                        // The page sign is the category id set in addPage, so the row is looked up
                        // by that id, and nothing happens if it no longer exists.
                        BookmarkSortSql sql = LitePal.find(BookmarkSortSql.class,getPage(pageIndex).sign);
                        if (sql == null) return;
                        switch (index) {
                            case 0: {
                                DiaTools.input(ctx, "重命名", sql.getName(), (text, input) -> {
                                    if (J.empty(text)) {

                                        return;
                                    }

                                    // The rename is also rejected when the new text equals the
                                    // category's current name, because the row itself matches this
                                    // query.
                                    if (LitePal.where("name=?",text).find(BookmarkSortSql.class).size() > 0) {
                                        App.echo("添加失败：名称冲突");
                                        return;
                                    }

                                    sql.setName(text);
                                    sql.save();
                                    // Only the tab title is updated, with no reload, because the
                                    // page's sign (the id) does not change.
                                    getTab().setTabName(pageIndex,text);
                                });
                                break;
                            }
                            case 1: {
                                if (pageSize() == 1) {
                                    App.echo("仅有一个分类不可删除！");
                                    return;
                                }
                                // Bookmarks whose sort matches the category id are deleted before
                                // the category row, and reload then rebuilds the tabs without this
                                // page.
                                LitePal.deleteAll(BookmarkSql.class,"sort=?",Integer.toString(sql.getId()));
                                sql.delete();
                                reload();
                                break;
                            }
                        }
                    },
                    new String[]{
                            "重命名","删除"
                    }
            );
        });

    }

    private void outBookmark(){

        // The HTML text is built before the dialog opens, so it reflects the database at the
        // moment export was chosen.
        String str = BookmarkUtils.getBookHtmlWord();
        DiaTools.input(ctx, "导出书签", "文件名", "写出目录", "Bookmark.html", AppConfig.outPath, "导出","取消", (text, input) -> {
            try {
                // The first field (file name, default Bookmark.html) arrives as text and the
                // second (directory, default AppConfig.outPath) as input; a false return and an
                // exception are reported with different codes.
                if (!UFile.outTextFile(input,text,str)){
                    App.echo("502 导出失败,未知错误");
                } else {
                    App.echo("导出完毕");
                }
            } catch (Exception e){
                App.echo("503 导出失败,未知错误");
            }
        });
    }

    /***
     * 导入书签
     */
    private void downBookmark(){

        Pw.get(isOK->{
            if (!isOK) {
                App.echo("没有文件读写权限！");
                return;
            }
            // Only files matching "html" are offered, and the chosen file's whole content is read
            // into a string and handed to the parsing overload.
            UFileSelectDialog.show(ctx, "html", path -> {
                downBookmark(UFile.getFile2String(path));
            });
        },Manifest.permission.WRITE_EXTERNAL_STORAGE);


    }

    /***
     * 解析书签并导入
     * @param html 内容
     */
    private void downBookmark(String html) {

        // installBookmark reports empty content itself; reload still runs afterwards and rebuilds
        // the tabs, including any categories created by the import.
        BookmarkUtils.installBookmark(html);

        reload();
    }


    public void load() {

        // The default page is added first so it is always index 0, which the tab long-press check
        // depends on.
        addPage("书签",0);

        for (BookmarkSortSql sql : LitePal.findAll(BookmarkSortSql.class)) {

            addPage(sql.name,sql.getId());

        }

    }

    /**
     * Adds a page or refreshes an existing one: a page whose sign equals sort is reused and
     * refilled in place, otherwise a new IListView is built, filled, and added as a page with sort
     * as its sign.
     */
    private void addPage(String title,int sort){

        boolean isNew = true;
        IListView dList = null;
        for (DiaPageItem it: nPagerList) {
            if (it.sign == sort) {

                dList = (IListView)it.item.view;
                isNew = false;
                break;
            }
        }




        if (dList == null)
            dList = new IListView(ctx);
        // A reused list is cleared before refilling, so a reload does not duplicate its rows.
        dList.clear();
        dList.nRowSize = 1;
        dList.inin(
                R.layout.item_i2
        );
        dList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // An effectively final copy of the list, so the listeners below can use it.
        IListView list = dList;
        dList.setOnItemClickListener((adapter, view, i) -> {
            openItem(list.get(i));
        });




        dList.setOnItemLongClickListener((adapter, view, position) -> {
            // The popup is placed at the recorded touch x of the list and the y of the pressed
            // row; each menu index follows the five labels passed below.
            DiaTools.redio_mini(ctx,list.nDownX,UView.getY(view),index -> {

                IListItem item = list.get(position);
                switch (index) {
                    case 0:
                    {

                        openItem(item);
                        break;
                    }
                    case 1:
                    {
                        // Entries of type 2 (the type the importer stores) can have both title and
                        // address edited; any other type can only be renamed.
                        if (item.type2 == 2) {
                            BookmarkSql sql = LitePal.find(BookmarkSql.class,item.id);
                            if (sql == null) return;

                            DiaTools.input(ctx, "编辑","标题","地址", item.name, sql.getUrl(),"修改","取消",(text, url) -> {
                                if (J.empty(text) || J.empty(url)) {
                                    App.echo("修改失败：标题及地址均不可为空！");
                                    return;
                                }

                                // No change is saved when both fields match the current values.
                                if (text.equals(item.name) && url.equals(sql.getValue())) return;
                                sql.setName(text);
                                sql.setUrl(url);
                                sql.save();

                                // The in-memory item gets the new name and only that row is
                                // redrawn, so the page is not rebuilt.
                                item.name = text;
                                list.re(position);
                            });
                        } else {
                            DiaTools.input(ctx, "重命名", "新标题", item.name, "确定", "取消",(text, input) -> {
                                if (J.empty(text)) {

                                    App.echo("修改失败，标题不可为空");
                                    return;
                                }
                                BookmarkSql sql = LitePal.find(BookmarkSql.class,item.id);
                                if (sql == null) return;

                                sql.setName(text);
                                sql.save();

                                item.name = text;
                                list.re(position);
                            });
                        }

                        break;
                    }
                    case 2:
                    {
                        // 排序
                        App.run(aty->{
                            // SortActivity receives the current list of this page together with
                            // row size 1, the card layout and type 3, and the dialog then closes.
                            Intent intent = new Intent(aty,SortActivity.class);
                            intent.putExtra("rowSize",1);
                            intent.putExtra("layout",R.layout.item_card_block);
                            intent.putExtra("list", (Serializable) list.getList());
                            intent.putExtra("type",3);
                            aty.startActivity(intent);
                        });
                        dismiss();
                        break;
                    }
                    case 3:
                    {
                        DiaTools.text(ctx, "删除确认。", (yesOno, s) -> {

                            // Only choice 0 deletes; both the database row and the list row are
                            // removed.
                            if (yesOno == 0) {

                                LitePal.delete(BookmarkSql.class,item.id);
                                list.delItem(position);
                            }
                        });
                        break;
                    }
                    case 4:
                    {
                        DiaTools.text(ctx,"是否确认清空本页所有内容，清空后不可恢复。",(yesOno, s) -> {

                            if (yesOno == 0) {

                                // Deletes every bookmark whose sort equals the pressed item's z,
                                // which was copied from its sort when the page was filled, so the
                                // whole page is emptied.
                                LitePal.deleteAll(BookmarkSql.class,"sort=?",Integer.toString(item.z));
                                list.clear();
                            }
                        } );
                        break;
                    }

                }




            },  new String[]{
                    "打开","编辑","排序","删除","删除全部"
            });
            // Returning true consumes the long press so that a normal click does not also fire.
            return true;
        });

        // Rows are read in ascending position but each is inserted at index 0, so the page shows
        // them reversed: positions 1, 2, 3 display as 3, 2, 1.
        for (BookmarkSql sql: LitePal.where("sort=?",Integer.toString(sort)).order("position asc").find(BookmarkSql.class)) {
            IListItem item = new IListItem(sql.getName());
            item.msg = sql.getUrl();
            item.id = sql.getId();
            item.url = sql.getUrl();
            item.type2 = sql.getType();
            item.z = sql.getSort();
            // The icon depends on type: 2 uses the browser icon, 8 the video icon, 9 to 11 the
            // reading icon, and any other type a generic icon.
            switch (item.type2) {
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                case 8:
                    item.imgId = R.mipmap.ic_video;
                    break;
                case 9:
                case 10:
                case 11:
                    item.imgId = R.mipmap.ic_menu_read;
                    break;
                default:
                    item.imgId = R.mipmap.ic_e2;
                    break;
            }

            // When the entry has no address, its subtitle becomes the value DataHelper.valueOf
            // gives for its type.
            if (J.empty(item.msg)) {
                item.msg = DataHelper.valueOf(item.type2);
            }

            dList.getList().add(0,item);
        }

        dList.re();
        // Only a newly created list is registered as a page; a reused list is already attached.
        if (isNew) {
            super.addView(title,dList,sort);
        }
    }

    private void openItem(IListItem item){
        // Opens the bookmark by its database id and closes the dialog.
        RecordUtils.openBookmark(item.id);

        dismiss();
    }


    private void reload(){
        clear();

        load();

        // Restores the tab that was current before clear, so a reload keeps the user on the same
        // page index.
        getTab().setCurrentTab(this.nCutPageIndex);
    }


    @Override
    public void show() {
        super.show();
        // load is posted to the UI thread after super.show, so the pages are filled each time the
        // dialog is shown.
        ctx.runOnUiThread(this::load);
    }
}
