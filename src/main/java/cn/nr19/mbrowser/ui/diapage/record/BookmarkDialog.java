/*
 * Shows bookmarks in a dialog with one tab per category: tab sign 0 is the default page and every
 * other sign is the id of a stored BookmarkSortSql row. show() posts load(), which builds each tab
 * through addPage(), and addPage() fills a tab with the BookmarkSql rows whose sort equals its
 * sign. The add button and the tab long-press menu create, rename and delete categories, add a web
 * bookmark, and import or export an HTML bookmark file through BookmarkUtils. Import and adding a
 * web bookmark rebuild all tabs with reload(). Opening an entry hands its id to RecordUtils and
 * dismisses the dialog.
 */
package cn.nr19.mbrowser.ui.diapage.record;

import android.Manifest;
import android.view.View;

import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.m.cn.像素;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.DataHelper;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UFileSelectDialog;
import cn.nr19.utils.android.UView;

import java.util.List;

import org.litepal.LitePal;

public class BookmarkDialog extends DiaPage {

    @Override
    public void onStart() {

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            // The popup is anchored 10dp to the left of the button so it sits under it rather than
            // past its edge.
            float x = UView.getX(v);
            x -= 像素.dip2px(ctx,10);
            // r is the index of the chosen label in the array passed below: 0 adds a category, 1 a
            // web bookmark, 2 imports, 3 exports.
            DiaTools.redio_mini(ctx, x,UView.getY(v),r->{
                if(r == 0){
                    JenDia.input(ctx, "添加分类", "名称", (txt,v1)->{
                        if(txt.isEmpty()) return;
                        // Category names are kept unique, so a name already in the table is
                        // rejected before anything is saved.
                        if(LitePal.where("name=?",txt).find(BookmarkSortSql.class).size()>0){
                            M.echo("添加失败：名称冲突");
                            return;
                        }
                        BookmarkSortSql sql = new BookmarkSortSql();
                        sql.name = txt;
                        sql.save();
                        // save() assigns the row id, so getId() must be read after it to give the
                        // new tab its sign.
                        addPage(sql.name,sql.getId());
                    });
                }else if(r == 1){
                    RecordUtils.addWebBookmark(ctx,null,null,ar->{
                        // A null result means nothing was added, so the tabs are not rebuilt.
                        if(ar == null) return;
                        reload();
                    });
                }else if(r == 2){
                    downBookmark();
                }else if(r == 3){
                    // Export needs write permission first; import asks for the same permission
                    // inside downBookmark().
                    Pw.get(isAllow -> {
                        if(!isAllow) {
                            M.echo("没有文件读写权限！");
                            return;
                        }
                        outBookmark();
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

            },new String[]{
                    "添加分类","添加网页书签","导入书签","导出书签"
            });

        });

        getTabView().setOnTabLongClickListener((view, i) -> {
            // Tab 0 is the default page with sign 0 and no category row behind it, so it cannot be
            // renamed or deleted.
            if(i == 0){
                M.echo("默认分类不可操作");
                return;
            }
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), (r)->{
                // The tab's sign is the category's row id; if that row is gone the menu choice
                // does nothing.
                BookmarkSortSql sql = LitePal.find(BookmarkSortSql.class, getPage(i).sign);
                if(sql == null) return;
                if(r == 0){
                    JenDia.input(ctx, "重命名", sql.getName(), (txt,v)->{
                        if(J.empty(txt)) return;
                        // Rename uses the same uniqueness check as creation, so entering the
                        // category's current name is also rejected.
                        if(LitePal.where("name=?",txt).find(BookmarkSortSql.class).size() > 0){
                            M.echo("添加失败：名称冲突");
                            return;
                        }
                        sql.setName(txt);
                        sql.save();
                        getTabView().setTabName(i,txt);
                    });
                }else if(r == 1){
                    // At least one tab must remain.
                    if(pageSize() == 1){
                        M.echo("仅有一个分类不可删除！");
                        return;
                    }
                    // The category's bookmarks are removed by their sort column before the
                    // category row itself, then the tab is dropped.
                    LitePal.deleteAll(BookmarkSql.class,"sort=?",Integer.toString(sql.getId()));
                    sql.delete();
                    removeTab(i);
                }
            },new String[]{
                    "重命名","删除"
            });
        });
    }

    private void outBookmark(){
        String html = BookmarkUtils.getBookHtmlWord();

        JenDia.input(ctx,"导出书签","文件名",
                "写出目录",
                "Bookmrak.html",MyApp.config.appDir,
                "导出","取消",(txt,v)->{
                    try {
                        // A false return and a thrown exception both report failure, with
                        // different codes so the two cases can be told apart.
                        if(!Fun.文件_写出文本文件(MyApp.getAty(),v,txt,html)){
                            M.echo(ctx,"502","导出失败,未知错误");
                        }else M.echo(ctx,"导出完毕");
                    }catch (Exception e){
                        M.echo(ctx,"503","导出失败,未知错误");
                    }
                });
    }

    private void downBookmark(){
        Pw.get(isAllow -> {
            if(!isAllow) {
                M.echo("没有文件读写权限！");
                return;
            }
            // The chosen file's whole text is handed to the import overload below.
            UFileSelectDialog.show(ctx,"html",(path)->downBookmark(CnFile.getFile2String(path)));
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void downBookmark(String html){
        BookmarkUtils.installBookmark(html);
        // installBookmark may create new categories, so every tab is rebuilt to show them.
        reload();
    }

    public void load(){
        // The default page always comes first with sign 0; imported links that sit outside any
        // folder are saved with sort 0 and appear here.
        addPage("书签",0);

        List<BookmarkSortSql> sqls = LitePal.findAll(BookmarkSortSql.class);
        for (BookmarkSortSql sql : sqls){
            addPage(sql.name,sql.getId());
        }
    }

    private void addPage(String name,int sign){
        boolean nCreate = true;
        IListView listView = null;
        // reuse the list of an existing page with the same sign
        for (DiaPageItem item : nPagerList){
            if(item.sign == sign){
                nCreate = false;
                listView = (IListView) item.item.view;
                break;
            }
        }
        // A reused list is cleared and re-initialised so calling addPage again for the same sign
        // does not duplicate entries and replaces the old listeners.
        if(listView == null) listView = new IListView(ctx);
        listView.clear();
        listView.nRowSize = 1;
        listView.inin(R.layout.item_i2);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The listeners capture this copy because listView is reassigned above and cannot be
        // captured by the lambdas.
        IListView finalListView = listView;
        listView.setOnItemClickListener((adapter, view, position) -> {
            openItem(finalListView.get(position));
        });
        listView.setOnItemLongClickListener((adapter, view, position) -> {
            // Long-press choices: 0 opens, 1 edits, 2 deletes this entry, 3 empties the whole
            // category.
            DiaTools.redio_mini(ctx, finalListView.nDownPositionX, UView.getY(view), (r)->{
                ItemList item = finalListView.get(position);
                if(r == 0){
                    openItem(item);
                }else if(r == 1){
                    // Type 2 rows, the type import gives every entry, get a title and address
                    // editor; other types can only be renamed.
                    if(item.type2 == 2){
                        BookmarkSql sql = LitePal.find(BookmarkSql.class,item.id);
                        if(sql == null) return;
                        JenDia.input(ctx, "编辑", "标题", "地址", item.name,
                                sql.getUrl(), "修改", "取消", (rn, rv) -> {
                                    if(J.empty(rn) || J.empty(rv)){
                                        M.echo("修改失败：标题及地址均不可为空！");
                                        return;
                                    }
                                    if(rn.equals(item.name) && rv.equals(sql.getValue())) return;
                                    sql.setName(rn);
                                    sql.setUrl(rv);
                                    sql.save();
                                    // The in-memory item is updated and only its row redrawn,
                                    // avoiding a full reload.
                                    item.name = rn;
                                    finalListView.re(position);
                        });

                    }else {
                        JenDia.input(ctx,"重命名","新标题",
                                item.name,"确定","取消",
                                (txt,v)->{
                                    if(J.empty(txt)){
                                        M.echo("修改失败，标题不可为空");
                                        return;
                                    }
                                    BookmarkSql sql = LitePal.find(BookmarkSql.class,item.id);
                                    if(sql == null) return;
                                    sql.setName(txt);
                                    sql.save();
                                    item.name = txt;
                                    finalListView.re(position);
                                });
                    }

                }else if(r == 2){
                    LitePal.delete(BookmarkSql.class,item.id);
                    finalListView.delItem(position);
                }else if(r == 3){
                    // item.z holds the entry's sort, so every bookmark of this tab's category is
                    // deleted, not just the pressed one.
                    LitePal.deleteAll(BookmarkSql.class,"sort=?",Integer.toString(item.z));
                    finalListView.clear();
                }

            },new String[]{"打开","编辑","删除记录","清空本目录"});
            // Returning true consumes the long press so no click follows it.
            return true;
        });

        // Only bookmarks whose sort equals this page's sign are listed, which is how entries are
        // split between tabs.
        List<BookmarkSql> bs = LitePal.where("sort=?",Integer.toString(sign)).find(BookmarkSql.class);
        for (BookmarkSql sql : bs){
            ItemList item = new ItemList(sql.getName());
            item.msg = sql.getUrl();
            item.id = sql.getId();
            item.url = sql.getUrl();
            item.type2 = sql.getType();
            item.z = sql.getSort();
            // The icon is picked by the row's type code; 9, 10 and 11 share one icon and any
            // unlisted code gets the generic one.
            switch (item.type2){
                case 8:
                    item.imgId = R.mipmap.ic_video;
                    break;
                case 9:
                case 10:
                case 11:
                    item.imgId = R.mipmap.ic_menu_read;
                    break;
                case 2:
                    item.imgId = R.mipmap.ic_browser;
                    break;
                default:
                    item.imgId = R.mipmap.ic_e2;
                    break;
            }
            // When the row has no URL, the subtitle falls back to DataHelper's text for the type.
            if(J.empty(item.msg)) item.msg = DataHelper.valueOf(item.type2);
            // Inserting at index 0 shows the rows in the reverse of the order the query returned
            // them.
            listView.getList().add(0,item);
        }
        listView.re();
        // Only a newly built list is added as a tab; a reused one already belongs to its page.
        if(nCreate)super.addView(name,listView,sign);
    }

    private void openItem(ItemList item){
        RecordUtils.openBookmark(item.id);
        mDia.dismiss();
    }

    private void reload(){
        clear();
        load();
        // Re-selects the tab index that was current before the rebuild.
        mTab.setCurrentTab(nCutPageIndex);
    }

    @Override
    public void show() {
        super.show();
        // load() is posted to the UI thread, so it runs after show() has returned.
        ctx.runOnUiThread(this::load);
    }
}
