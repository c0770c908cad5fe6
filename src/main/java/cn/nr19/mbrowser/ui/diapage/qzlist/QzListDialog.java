/*
 * Shows the saved QSql entries grouped by category, with one tab page per QzSortSql category, each
 * page a two-column grid. An entry's sort field holds a category id; the built-in uncategorized
 * page uses id 0 and also collects entries whose sort is null. reloadSorts rebuilds every page
 * from the database, and it runs on each show and after every change made here. The add menu
 * creates entries and categories and imports them, a long press on a tab renames or deletes that
 * category, and editItem offers the actions for one entry.
 */
package cn.nr19.mbrowser.ui.diapage.qzlist;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.sql.QzSortSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;
import cn.nr19.utils.KoulingUtils;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.utils.textzip.TextZipUtils;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class QzListDialog extends DiaPage {
    

    @Override
    protected void onStart() {
        mView.findViewById(R.id.add)
                .setVisibility(View.VISIBLE);

        // Indexes follow the five labels: 0 create, 1 add category, 2 file import, 3 code import,
        // 4 help page.
        mView.findViewById(R.id.add)
                .setOnClickListener(v -> DiaTools.redio_mini(
                    ctx,
                    UView.getX(v),
                    UView.getY(v),
                    i -> {
                        switch (i) {
                            case 0:
                                // Creation opens the editor with id 0 and null, while the edit
                                // option in editItem passes a real entry id.
                                PageUtils.load_qr(0,null);
                                mDia.dismiss();
                                break;
                            case 1:
                                DiaTools.input(ctx, "新建分类", "请输入标题", (text, text2) -> {
                                    // Blank titles are refused; unlike rename, no check for
                                    // duplicate names is made here.
                                    if (J.empty(text)) {
                                        M.echo2("分类标题不可为空");
                                    } else {
                                        QzSortSql qSql = new QzSortSql();
                                        qSql.name = text;
                                        qSql.save();
                                        reloadSorts();
                                    }

                                });
                                break;
                            case 2:
                                // The import page opens only after write storage permission is
                                // granted; on refusal the dialog stays open with a notice.
                                RxPermissions.getInstance(ctx)
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe(granted -> {
                                            if (granted) {
                                                MFn.loadUrl("m:qn_in",false);
                                                mDia.dismiss();
                                            } else {
                                                M.echo2(ctx, "失败，没有文件读写权限！");
                                            }
                                        });
                                break;
                            case 3:
                                TextEditor.show(TextEditor.TIPS_TEXT, "轻站口令", "", text -> {
                                    if (J.empty(text)) return;
                                    // 读取轻站口令
                                    String code = KoulingUtils.getKouling(text,"\u0444\u03a6");
                                    if (code != null) {
                                        code = TextZipUtils.dn(code);
                                    }
                                    QUtils.install2(code);
                                    reloadSorts();
                                });
                                break;
                            case 4:
                                // Opens the help page in the browser and closes the dialog.
                                MFn.loadUrl("https://site.example/help/17.html",false);
                                mDia.dismiss();
                                break;
                        }
                    },

                        new String[]{"创建轻站","添加分类","导入轻站","口令导入","使用帮助"}));

        // p1 is the tab index, and the sign of that page is the category id used by both options
        // below.
        mTab.setOnTabLongClickListener((v, p1) -> {
            if (getPage(p1).sign == 0) { // sign 为 0 的是默认分类
                M.echo("默认分类不可操作");
                return;
            }
            DiaTools.redio_mini(
                    ctx,
                    UView.getX(v),
                    UView.getY(v),
                    i -> {
                        switch (i) {
                            case 0:
                                JenDia.input(
                                        ctx,
                                        "重命名",
                                        getPage(p1).item.title,
                                        (text, text2) -> {
                                            // Names that J.empty2 treats as empty are ignored
                                            // without a message.
                                            if (J.empty2(text)) {
                                                return;
                                            }
                                            // Rename is refused when any category already has the
                                            // name, the current one included, so entering the
                                            // unchanged name also reports a conflict.
                                            List<QzSortSql> sortSqlList = LitePal.where("name=?",text)
                                                    .find(QzSortSql.class);
                                            if (sortSqlList.size() != 0) {
                                                M.echo("页面标题冲突！");
                                                return;
                                            }
                                            // Looks the category up with the page sign as its id;
                                            // if no row is found, the rename is abandoned.
                                            QzSortSql eSql = LitePal.find(QzSortSql.class, getPage(p1).sign);
                                            if (eSql == null) {
                                                M.echo("修改失败，未知错误");
                                                return;
                                            }
                                            eSql.name = text;
                                            eSql.save();
                                            // Only the in-memory page title and tab label are
                                            // updated, without rebuilding all pages.
                                            getPage(p1).item.title = text;
                                            mTab.setTabName(p1,text);
                                            mTab.notifyDataSetChanged();
                                        }
                                );
                                break;
                            case 1:
                                DiaTools.text(
                                        ctx,
                                        "删除确认，（删除后此分类下的轻站均会移动置 “未分类” 目录）",
                                        (dialog, which) -> {
                                            // Other buttons
                                            // or dismissal delete nothing.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // Deletes the category by id, then sets sort to 0 on
                                                // its entries; e.g. deleting category 5 turns every
                                                // entry with sort 5 into sort 0, which the
                                                // uncategorized page lists.
                                                int sign = getPage(p1).sign;
                                                LitePal.delete(QzSortSql.class, sign);
                                                ContentValues values = new ContentValues();
                                                values.put("sort", 0);
                                                LitePal.updateAll(
                                                        QSql.class,
                                                        values,
                                                        "sort=?",
                                                        Integer.toString(sign)
                                                );
                                                reloadSorts();
                                            }
                                        }
                                );
                                break;
                        }
                    },
                    new String[]{"重命名","删除"});
        });
    }

    /**
     * Clears all pages, adds one per stored category in the order LitePal returns, then appends
     * the uncategorized page with id 0 last; every change in this dialog calls it so the tabs
     * match the database.
     */
    final void reloadSorts() {
        clear();
        List<QzSortSql> sortSqlList = LitePal.findAll(QzSortSql.class);

        for (QzSortSql item:sortSqlList) {
            add(item.id,item.name);
        }

        // The default page keeps sign 0, which the tab long-press handler refuses to edit.
        add( 0,"未分类");
    }


    /**
     * Builds one grid page for a category id, loads its entries from the database on the calling
     * thread, and registers the page with the id as its sign.
     */
    private void add(int id, String title) {
        IListView list = new IListView(ctx);
        list.nRowSize = 2;
        list.inin(R.layout.list_cardblock,1); // 单行2列
        list.nAdapter.autoHideView = false;
        // Tapping an entry closes the dialog and runs it by its QSql id.
        list.setOnItemClickListener((adapter, view, position) -> {
            mDia.dismiss();
            PageUtils.load_qn(list.get(position).id,0);
        });

        // A long press opens the same menu as the row's button, anchored at that button; returning
        // true consumes the event.
        list.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            editItem(view.findViewById(R.id.button),list.get(position));
            return true;
        });

        list.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.button:
                    editItem(view,list.get(position));
                    break;
            }
        });

        List<QSql> qSqls;
        // Id 0 also matches a null sort, so entries never given a category appear under
        // uncategorized.
        if (id == 0) {
            qSqls = LitePal.where("(sort is null) or sort=?", UText.to(id))
                    .find(QSql.class);
        } else {
            qSqls = LitePal.where("sort=?", UText.to(id))
                    .find(QSql.class);
        }
        // Each row keeps the QSql id for later lookups and the sign in t, and shows the version
        // with a v prefix; e.g. version 3 reads v3.
        for (QSql item:qSqls) {
            ItemList itemList = new ItemList(item.getName());
            itemList.id = item.getId();
            itemList.t = item.getSign();
            itemList.msg  =  "v" + item.getVersion();
            list.add(itemList);
        }
        // The id becomes the page sign, which the tab menu and the category chooser read back as
        // the category id.
        addView(title,list,id);
    }

    /**
     * Menu anchored at the given view; indexes 0 to 6 follow the label array: run, edit, clone,
     * change category, export file, generate code, delete.
     */
    private void editItem(View view, ItemList itemList) {
        DiaTools.redio_mini(
                ctx,
                UView.getX(view),
                UView.getY(view),
                which -> {
                    switch (which) {
                        case 0:
                            PageUtils.load_qn(itemList.id,0);
                            mDia.dismiss();
                            break;
                        case 1:
                            PageUtils.load_qr(itemList.id,null);
                            mDia.dismiss();
                            break;
                        case 2: // 克隆一份
                            // The default title adds a suffix to the current name and is used
                            // again if the input is left empty.
                            String defName = itemList.name+"(克隆)";
                            DiaTools.input(ctx, "标题", defName, new DiaTools.OnDiaListener() {
                                @Override
                                public void enter(String pageName, String t2) {
                                    if (J.empty(pageName)) pageName = defName;
                                    QSql eSql = LitePal.find(QSql.class, itemList.id);
                                    QItem qp = QUtils.tQSql2QItem(eSql);
                                    // The new sign is the MD5 of the current millisecond time
                                    // joined as text with the title, e.g. 1700000000000 followed
                                    // by the title, so the copy does not share the source's sign.
                                    qp.sign = Fun.getMD5(UText.to(System.currentTimeMillis() + pageName));
                                    qp.name = pageName;
                                    QUtils.save(null,qp); // 写入
                                    M.echo("克隆成功");
                                    reloadSorts();
                                }
                            });
                            break;
                        case 3:
                            List<ItemList> list2 = new ArrayList<>();
                            // Choices come from the pages now shown, each carrying its sign as id,
                            // so the uncategorized page offers id 0.
                            List<CnViewPagerItem> pages = nPagerAdapter.getList();
                            for (CnViewPagerItem item:pages ) {
                                list2.add(new ItemList(item.sign,item.title));
                            }
                            DiaTools.redio2(
                                    ctx,
                                    "设置分类",
                                    list2,
                                    i -> {
                                        // A negative index means nothing was chosen; otherwise the
                                        // entry's sort is set to the chosen page sign, and the
                                        // rebuild moves the entry to that tab.
                                        if (i > -1) {
                                            QSql eSql = LitePal.find(QSql.class,itemList.id);
                                            eSql.setSort(list2.get(i).id);
                                            eSql.save();
                                            reloadSorts();
                                        }
                                    });
                            break;
                        case 4:
                            // Export writes a file, so storage permission is checked through Pw
                            // first.
                            Pw.get(result -> {
                                if (result) {
                                    QUtils.outApp(ctx, itemList.id);
                                } else {
                                    M.echo("导出失败，没有文件读出权限！");
                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            break;
                        case 5:
                            // 生成口令
                            QSql eSql = LitePal.find(QSql.class, itemList.id);
                            QItem kp = QUtils.tQSql2QItem(eSql);
                            // 转为json数据
                            String data = new Gson().toJson(kp);
                            // The JSON of the converted entry is wrapped with its name by
                            // KoulingUtils.enQz and shown in the KoulingUtils dialog.
                            data = KoulingUtils.enQz(kp.name,data);
                            KoulingUtils.dia(ctx, data);
                            break;
                        case 6: // 删除轻站
                            JenDia.text(
                                    ctx,
                                    null,
                                    "是否确认删除"+itemList.name,
                                    "删除",
                                    "取消",
                                    new JenDia.OnClickListener() {
                                        @Override
                                        public void onClick(int which, DialogInterface d) {
                                            // Index 0 is the first button label, delete; cancel
                                            // leaves the entry in place.
                                            if (which == 0) {
                                                QUtils.del(itemList.id);
                                                reloadSorts();
                                                M.echo("已删除");
                                            }
                                        }
                                    });
                            break;
                    }
                }, new String[]{"运行","编辑","克隆","修改分类","写出文件","生成口令","删除项目"}
        );
    }

    @Override
    public void show() {
        // Pages are rebuilt from the database on every show, so changes made while the dialog was
        // closed appear.
        super.show();
        reloadSorts();
    }
}
