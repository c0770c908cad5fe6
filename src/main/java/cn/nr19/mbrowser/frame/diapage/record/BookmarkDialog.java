/*
 * Shows stored bookmarks as a tabbed dialog with one list per category. Tab 0 is a fixed default
 * category whose sign is 0, and every other tab carries the database id of a BookmarkSortSql row
 * as its sign. onStart only wires the add menu and the tab long-press menu. The lists are filled
 * later by show, which runs load on the UI thread, and load calls addPage once per category.
 * Bookmark rows belong to a tab when their sort column matches that sign, so deleting or clearing
 * a category deletes by that value. Changes to the set of tabs, and imports, go through reload,
 * which rebuilds every page and reselects the previous tab index.
 */
package cn.nr19.mbrowser.frame.diapage.record;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.activity.SortActivity;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.DataHelper;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.io.Serializable;
import java.util.List;

import org.litepal.LitePal;

public class BookmarkDialog extends DiaPage {

    @Override
    public void onStart() {
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener((view -> {
            // The popup is anchored 10dp left of the add button's x position; the order of the
            // four menu labels fixes the indexes 0 to 3 handled below.
            float x = (float) UView.getX(view) - Fun.dip2px(ctx,10);
            DiaTools.redio_mini(ctx, x, UView.getY(view), i -> {
                switch (i){
                    case 0:
                        //添加分类
                        DiaTools.input(ctx, "添加分类", "名称", (v,a) -> {
                            // An empty name is ignored without a message, and a name already used
                            // by any category is rejected, so category names stay unique.
                            if(v.isEmpty()) return;
                            List<BookmarkSortSql> find = LitePal.where("name=?",v).find(BookmarkSortSql.class);
                            if(find.size() > 0) {
                                App.echo("添加失败：名称冲突");

                            }else {
                                BookmarkSortSql int_test1 = new BookmarkSortSql();
                                int_test1.name = v;
                                int_test1.save();
                                // The saved row's generated id becomes the new tab's sign, so
                                // bookmarks later stored with that sort value show up on this tab.
                                addPage(int_test1.name,int_test1.getId());
                            }
                        });
                        break;
                    case 1:
                        //添加书签页面
                        RecordUtils.addWebBookmark(ctx,null,null, v -> {
                            // Only a non-null result from the add-bookmark flow triggers a full
                            // reload; a null result leaves the pages as they are.
                            if(v != null) reload();
                        });
                        break;
                    case 2:
                        //合并导入
                        downBookmark();
                        break;
                    case 3:
                        //导出书签
                        Pw.get(v -> {
                            // Write permission must be granted first; on refusal only a message is
                            // shown and no HTML is built.
                            if(v) {
                                outBookmark();
                            }else {
                                App.echo2("没有文件读写权限！");
                            }
                        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    default:break;
                }

            },"添加分类","添加网页书签","导入书签","导出书签");
        }));
        getTabView().setOnTabLongClickListener((v,position) -> {
            // Tab 0 is the default category with sign 0 and has no BookmarkSortSql row, so it can
            // be neither renamed nor deleted.
            if(position == 0) {
                App.echo("默认分类不可操作");
                return;
            }
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), i -> {
                // The category is looked up by the tab's sign only when a menu item is picked; if
                // its row no longer exists, the choice does nothing.
                BookmarkSortSql find = LitePal.find(BookmarkSortSql.class,getPage(position).sign);
                if(find == null) return;
                switch (i){
                    //重命名
                    case 0:
                        DiaTools.input(ctx, "重命名", find.getName(), (s, i1) -> {
                            if(J.empty(s)) return;
                            // Any existing category with the typed name blocks the rename. On
                            // success only the tab title is updated, so no reload is needed.
                            List<BookmarkSortSql> where = LitePal.where("name=?", s).find(BookmarkSortSql.class);
                            if(where.size() == 0) {
                                find.setName(s);
                                find.save();
                                getTabView().setTabName(position,s);
                            }else {
                                App.echo("添加失败：名称冲突");
                            }
                        });
                        break;
                    case 1:
                        if(pageSize()==1) {
                            App.echo("仅有一个分类不可删除！");
                            return;
                        }
                        // Bookmarks in the category are deleted before the category row itself,
                        // then reload rebuilds all tabs so the removed tab disappears.
                        LitePal.deleteAll(BookmarkSql.class, "sort=?", Integer.toString(find.getId()));
                        find.delete();
                        reload();
                        break;
                }
            },"重命名","删除");
        });
    }

    private void outBookmark() {
        // The HTML is built from the database before the file-name dialog opens, so the file holds
        // the bookmarks as they were when export was chosen.
        String bookHtmlWord = BookmarkUtils.getBookHtmlWord();
        DiaTools.input(ctx, "导出书签", "文件名", "写出目录",   "Bookmrak.html",AppConfig.outPath, "导出", "取消", (f, s3) -> {
            try {
                // The callback gives the file name first and the target directory second; a false
                // return and a thrown exception are reported with the distinct codes 502 and 503.
                if(!UFile.outTextFile(s3,f,bookHtmlWord)) {
                    App.echo("502 导出失败,未知错误");
                }else {
                    App.echo("导出完毕");
                }
            } catch (Exception e) {
                App.echo("503 导出失败,未知错误");
            }
        });
    }

    private void downBookmark(){
        Pw.get(v -> {
            if(v) {
                // The selector is given the "html" filter, and the chosen file is read fully into
                // a string and handed to the String overload, which imports it and then reloads
                // every tab.
                UFileSelectDialog.show(ctx, "html", file -> downBookmark(UFile.getFile2String(file)));
            }else {
                App.echo("没有文件读写权限！");
            }
        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    private void downBookmark(String value){
        BookmarkUtils.installBookmark(value);
        reload();
    }

    public void load() {
        // The default tab is added first so it is always tab 0 with sign 0, which the tab
        // long-press check depends on; categories follow in the order findAll returns them.
        addPage("书签",0);
        List<BookmarkSortSql> findAll = LitePal.findAll(BookmarkSortSql.class);
        for (BookmarkSortSql item: findAll) {
            addPage(item.name,item.getId());
        }
    }

    /**
     * If a page with the same sign already exists, its list is reused, so calling this for a sign
     * already shown refreshes that page instead of adding a second tab.
     */
    private void addPage(String name,int sign) {
        IListView lview = null;
        boolean add = true;
        for (DiaPageItem item: nPagerList) {
            if(item.sign==sign) {
                lview = (IListView) item.item.view;
                add = false;
                break;
            }
        }
        if(lview == null) {
            lview = new IListView(ctx);
        }
        // The list is cleared and its listeners are set again on every call, because a reused list
        // still holds the rows and handlers of its previous fill.
        lview.clear();
        lview.nRowSize = 1;
        lview.inin(R.layout.item_i2);
        lview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        IListView finalLview = lview;
        lview.setOnItemClickListener((a,v,p) -> {
            openItem(finalLview.get(p));
        });
        lview.setOnItemLongClickListener((a,v,p) -> {
            IListView finalLview1 = finalLview;
            DiaTools.redio_mini(ctx, finalLview.nDownX, UView.getY(v), i -> {
                ItemList get = finalLview1.get(p);
                switch (i) {
                    case 0: // 打开
                        openItem(get);
                        break;
                    case 1: // 编辑
                        // Type 2 rows, the type that imported links get, can edit both title and
                        // address; every other type only gets a rename of its title.
                        if(get.type2 == 2) {
                            BookmarkSql find = LitePal.find(BookmarkSql.class, get.id);
                            if (find == null) return;
                            DiaTools.input(ctx, "编辑",
                                    "标题", "地址",  get.name, find.getUrl() ,
                                    "修改", "取消",
                                    (s1, s2) -> {
                                if(J.empty(s1)||J.empty(s2)) {
                                    App.echo("修改失败：标题及地址均不可为空！");
                                }else {
                                    // Saves only when something changed; the database row and the
                                    // list item are updated in place and just this position is
                                    // redrawn.
                                    if(!s1.equals(get.name)||!s2.equals(find.getValue())) {
                                        find.setName(s1);
                                        find.setUrl(s2);
                                        find.save();
                                        get.name = s1;
                                        finalLview1.re(p);
                                    }
                                }
                            });
                        }else {
                            DiaTools.input(ctx, "重命名", "新标题", get.name, "确定", "取消", (s1, s2) -> {
                                if(J.empty(s1)) {
                                    App.echo("修改失败，标题不可为空");
                                }else {
                                    BookmarkSql find = LitePal.find(BookmarkSql.class, get.id);
                                    if (find == null) return;
                                    find.setName(s1);
                                    find.save();
                                    get.name = s1;
                                    finalLview1.re(p);
                                }
                            });
                        }
                        break;
                    case 2: // 排序
                        Intent intent = new Intent(ctx, SortActivity.class);
                        intent.putExtra("rowSize",1);
                        intent.putExtra("layout",R.layout.item_card_block);
                        // The whole current list goes to SortActivity as a Serializable extra with
                        // type 3, and the dialog closes; the next show reloads the lists from the
                        // database.
                        intent.putExtra("list", (Serializable) finalLview1.getList());
                        intent.putExtra("type", 3);
                        ctx.startActivity(intent);
                        dismiss();
                        break;
                    case 3: //删除
                        DiaTools.text(ctx, "删除确认。",(s1, s2) -> {
                            // Button index 0 of the confirmation dialog counts as confirm; any
                            // other answer keeps the row.
                            if(s1 == 0) {
                                LitePal.delete(BookmarkSql.class,get.id);
                                finalLview1.delItem(p);
                            }
                        });
                        break;
                    case 4:
                        DiaTools.text(ctx, "是否确认清空本页所有内容，清空后不可恢复。",(s1, s2) -> {
                            if(s1 == 0) {
                                // The category to clear comes from the pressed item's z, which
                                // holds its sort value, so it matches this page's sign.
                                LitePal.deleteAll(BookmarkSql.class, "sort=?", Integer.toString(get.z));
                                finalLview1.clear();
                            }
                        });
                        break;
                }
            }, "打开", "编辑", "排序", "删除","删除全部");
            return true;
        });
        // Rows are read in ascending position, but each is inserted at index 0, so the list shows
        // them reversed: positions 1, 2 and 3 appear as 3, 2, 1.
        List<BookmarkSql> findAll = LitePal.where("sort=?",Integer.toString(sign)).order("position asc").find(BookmarkSql.class);
        for (BookmarkSql item : findAll) {
            ItemList list = new ItemList(item.getName());
            list.msg = item.getUrl();
            list.id = item.getId();
            list.sqlId = item.getId();
            list.url = item.getUrl();
            list.type2 = item.getType();
            list.z=item.getSort();
            // The icon follows the row type: 2 gets the browser icon, 8 the video icon, 9 to 11
            // the reading icon, and any other type a generic one.
            switch (list.type2) {
                case 2:
                    list.imgId = R.mipmap.ic_browser;
                    break;
                case 9:
                case 10:
                case 11:
                    list.imgId = R.mipmap.ic_menu_read;
                    break;
                case 8:
                    list.imgId = R.mipmap.ic_video;
                    break;
                default:
                    list.imgId = R.mipmap.ic_e2;
                    break;
            }
            // When a row has no address, its subtitle falls back to a text derived from its type.
            if(J.empty(list.msg)) list.msg = DataHelper.valueOf(list.type2);
            lview.getList().add(0,list);
        }
        lview.re();
        // Only a newly created list is added as a tab; a reused one is already attached.
        if(add) super.addView(name,lview,sign);
    }

    @Override
    public void show() {
        super.show();
        // Loading is posted to the UI thread after the base show, and onStart loads nothing, so
        // the pages are first filled here.
        ctx.runOnUiThread(this::load);
    }

    private void openItem(ItemList get) {
        // The item is opened by its database id, and the dialog closes right after.
        RecordUtils.openBookmark(get.id);
        dismiss();
    }

    // 重新载入
    private void reload() {
        // All pages are removed and rebuilt from the database, and then the previously current tab
        // index is selected again, so after a deletion that index may show a different category.
        clear();
        load();
        mTab.setCurrentTab(nCutPageIndex);
    }
}
