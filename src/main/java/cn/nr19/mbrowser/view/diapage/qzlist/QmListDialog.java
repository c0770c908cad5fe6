/*
 * Shows the light-site list as a paged dialog with one tab per category stored in QmSort rows plus
 * a fixed default tab, each tab being a two-column grid of the QmSql entries in that category.
 * Tabs are rebuilt from the database by reloadPages each time the dialog is shown and after each
 * change made here. Menus therefore write to LitePal first and then reload, rather than patching
 * views. Category membership is kept by name: a QmSql row's sname holds the category title, and a
 * null sname or the title 默认 places the row in the default tab, which is always added last.
 */
package cn.nr19.mbrowser.view.diapage.qzlist;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.QmSort;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.fn.qm.item.QItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.activity.SortActivity;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.utils.textzip.TextZipUtils;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 轻站列表
 */
public class QmListDialog extends DiaPage {

    /**
     * Wires the add-button menu, the tab long-press menu and the guide; the page content itself is
     * filled later by show.
     */
    @Override
    protected void onStart() {

        // The add button is made visible here, so it appears only for this dialog.
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(view -> {

            // The popup is anchored at the button's screen coordinates, and which is the index
            // into the six labels passed at the end of the call.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), which -> {
                switch (which) {
                    // 创建轻站
                    case 0:
                        // -1 is passed in place of an existing item id to open the editor for a
                        // new entry.
                        Manager.load_qm_editor(-1);
                        dismiss();
                        break;
                    // 新建分类
                    case 1:

                        // An empty title is rejected; otherwise a new QmSort row is saved and the
                        // tabs are rebuilt so it appears ahead of the default tab.
                        DiaTools.input(ctx, "新建分类", "请输入标题", (text, dialog) -> {
                            if (J.empty(text)) {
                                DiaTools.text(ctx, "分类标题不可为空");
                            } else {
                                QmSort sort = new QmSort(text);
                                sort.save();
                                reloadPages();
                            }

                        });


                        break;
                    // 文件导入
                    case 2:
                        // Storage permission is requested before opening the import page; the
                        // dialog is dismissed only when permission is granted.
                        RxPermissions.getInstance(ctx).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                            if (granted) {
                                Manager.load("m:qzin");
                                dismiss();
                            } else {
                                DiaTools.text(ctx, "失败，没有文件读写权限！");
                            }
                        });
                        break;
                    // 文本导入
                    case 3:
                        // The input field is prefilled with the current clipboard text.
                        DiaTools.input(ctx, "口令", "输入", USystem.getCopyText(ctx), (text, dialog) -> {

                            // 文本为空时刷新列表
                            if (J.empty2(text)) reloadPages();
                            // 尝试解压
                            String qz = KoulingUtils.getKouling(text,"\u0444\u03a6");
                            // getKouling is given the text and a fixed marker; when it finds a
                            // token, that token goes through TextZipUtils.dn and the result is
                            // parsed, otherwise the raw text is parsed as is.
                            if (qz != null) qz = TextZipUtils.dn(qz);

                            // 判断文本解压后是否是轻站json
                            try {
                                // Parse failures, and any exception thrown by installQm itself,
                                // land in the catch and show a single install-failed message.
                                Gson g = new Gson();
                                QItem qItem = g.fromJson(qz != null?qz:text,QItem.class);
                                // Tabs are reloaded only when the install callback reports
                                // success.
                                QmUtils.installQm(qItem, InstallMode.提示, result -> {
                                    if (result) {
                                        App.echo("安装完毕。");
                                        reloadPages();
                                    }
                                });
                            }catch (Exception e) {
                                e.printStackTrace();
                                DiaTools.text(ctx, "安装失败，解析项目出错。");
                            }


                        });

                        break;
                    // 获取扩展
                    case 4:
                        App.echo2(ctx.getString(R.string.getExt));
                        break;
                    // 使用帮助
                    case 5:
                        // Opens the help page and closes the dialog.
                        Manager.load("https://docs.example/40.html");
                        dismiss();
                        break;
                }
            }, new String[]{"创建轻站","添加分类","文件导入","文本导入","获取扩展","使用帮助"});

        });

        // 设置长按事件
        getTab().setOnTabLongClickListener((view, position) -> {

            // position is the long-pressed tab; the default tab is always the last one, at
            // getTabCount() - 1, so several options refuse that index.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), option -> {
                switch (option) {
                    // 编辑分类
                    case 0:
                        if (position == getTab().getTabCount() - 1) {
                            App.echo("默认分类不可编辑");
                            return;
                        }
                        // 编辑动作
                        DiaTools.input(ctx, "编辑", getPage(position).item.title, (name, dialog) -> {

                            // Blank names are ignored silently, and a name already used by any
                            // QmSort row is rejected, which keeps category names unique since
                            // entries refer to categories by name.
                            if (!J.empty2(name)) {

                                if (LitePal.where("name=?", name).find(QmSort.class).size() != 0) {
                                    App.echo("页面标题冲突！");
                                } else {
                                        // 获取当前分类
                                    QmSort qmsort = LitePal.find(QmSort.class, getPage(position).sign);
                                    if (qmsort == null) {
                                        App.echo("修改失败，未知错误");
                                        return;
                                    }
                                    // 更改关联分类
                                    ContentValues cv = new ContentValues();
                                    // Entries are re-pointed from the old name to the new one
                                    // before the sort row is renamed, because qmsort.name still
                                    // holds the old name that the update's where clause needs.
                                    cv.put("sname",name);
                                    LitePal.updateAll(QmSql.class,cv,"sname=?",qmsort.name);
                                    // 更新分类
                                    qmsort.name = name;
                                    qmsort.save();
                                    reloadPages();
                                }

                            }
                        });


                        break;
                    // 添加分类
                    case 1:
                        DiaTools.input(ctx, "添加分类", "分类标题", (text, dialog) -> {
                            if (J.empty(text)) {
                                DiaTools.text(ctx, "分类标题不可为空");
                            } else {
                                QmSort sort = new QmSort(text);
                                sort.save();
                                reloadPages();
                            }
                        });
                        break;
                    // 左移
                    case 2:
                        if (position == getTab().getTabCount() - 1) {
                            App.echo("默认分类只在最右");
                            return;
                        }
                        if (position == 0) {
                            App.echo("已经是第一个分类了");
                            return;
                        }

                        // Moving left swaps stored position values with the neighbour, using tab
                        // indexes as positions; for tab 2, its row gets 1 and the row at tab 1
                        // gets 2, and reloadPages then reorders by position asc.
                        ContentValues v_1 = new ContentValues();
                        v_1.put("position", position - 1);
                        LitePal.update(QmSort.class, v_1, nPagerAdapter.getItem(position).sign);

                        v_1 = new ContentValues();
                        v_1.put("position", position);
                        LitePal.update(QmSort.class, v_1, nPagerAdapter.getItem(position - 1).sign);

                        reloadPages();

                        break;
                    // 右移
                    case 3:

                        if (position == getTab().getTabCount() - 1) {
                            App.echo("默认分类只在最右");
                            return;
                        }

                        // The last custom category sits at getTabCount() - 2, just before the
                        // default tab, so it cannot move right.
                        if (position == getTab().getTabCount() - 2) {
                            App.echo("已经是最后的自定义分类了");
                            return;
                        }

                        // Same swap as the left move, mirrored: with four custom tabs plus
                        // default, moving tab 1 gives it position 2 and gives the row at tab 2
                        // position 1.
                        ContentValues v_2 = new ContentValues();
                        v_2.put("position", position + 1);
                        LitePal.update(QmSort.class, v_2, nPagerAdapter.getItem(position).sign);

                        v_2 = new ContentValues();
                        v_2.put("position", position);
                        LitePal.update(QmSort.class, v_2, nPagerAdapter.getItem(position + 1).sign);
                        reloadPages();
                        break;
                    // 删除
                    case 4:

                        if (position == getTab().getTabCount() - 1) {
                            App.echo("默认分类不可删除");
                            return;
                        }

                        // Deletion runs only when the first dialog button, reported as result 0,
                        // is chosen.
                        DiaTools.text(ctx, "删除确认，（删除后此分类下的轻站均会移动置 “未分类” 目录）", (result, dialog) -> {
                           if (result == 0) {
                               // 擦除分类
                               LitePal.delete(QmSort.class, getPage(position).sign);
                               // 通知轻站变更分类
                               ContentValues cv = new ContentValues();
                               cv.putNull("sname");
                               // Entries of the removed category move to the default tab by
                               // nulling sname where it equals that tab's title; the page is still
                               // readable here because tabs are only rebuilt by reloadPages below.
                               LitePal.updateAll(QmSql.class,cv,"sname=?",getPage(position).item.title);
                               // 刷新列表
                               reloadPages();
                           }
                        });
                        break;
                }

            }, new String[]{"编辑", "添加", "左移", "右移","删除"});


        });


        // Shows the guide registered under the key n_qm.
        Manager.showGuide("n_qm");
    }

    /**
     * Rebuilds every tab from the database: existing pages are cleared, custom categories are
     * added in ascending position order with their row id as the page sign, and the default tab is
     * appended last with sign 0. Does nothing before the pager adapter exists.
     */
    private void reloadPages() {

        if (nPagerAdapter == null) return;
        clear();
        nPagerAdapter.notifyDataSetChanged();

        // Only id and name are selected, since those are all that add needs.
        List<QmSort> list = LitePal.select("id","name").order("position asc").find(QmSort.class);
        for (QmSort s : list) {
            add(s.name,s.id);
        }
        add("默认",0);

    }

    /**
     * Builds one tab's grid for a category title and registers it with index as its sign; the
     * tab's entries are looked up by title, not by index.
     */
    private void add(String title, int index) {

        IListView view = new IListView(ctx);

        // Cards are laid out in two columns using the card-block layout.
        view.nRowSize = 2;
        view.inin(R.layout.item_card_block, 1);
        view.nAdapter.autoHideView = false;

        // 打开
        view.setOnItemClickListener((adapter, view1, position) -> {
            // Tapping an entry closes the dialog and opens it by its database id.
            dismiss();
            QmManager.loadQm(ctx,view.get(position).id);
        });

        // 编辑
        view.nAdapter.setOnItemLongClickListener((adapter, view12, position) -> {
            // Long-press and the card's own button both open the same entry menu, anchored at the
            // card's button view.
            editItem(view12.findViewById(R.id.button),view.get(position),view);
            return true;
        });
        // 编辑
        view.nAdapter.setOnItemChildClickListener((adapter, view12, position) -> {
            if (view12.getId() == R.id.button)
                editItem(view12,view.get(position),view);
        });


        List<QmSql> list = null;
        if (title.equals("默认")) {
            // The default tab collects entries with no category as well as any whose sname is
            // literally 默认.
            list = LitePal.where("(sname is null) or sname=?","默认").order("position asc").find(QmSql.class);
        }else {
            list = LitePal.where("sname=?",title).order("position asc").find(QmSql.class);
        }

        for (QmSql q:list) {
            // Each card carries the entry's id for opening and editing, its sign in t for cloning,
            // and a version line; for example, version 3 shows as v:3.
            IListItem item = new IListItem(q.name);
            item.id = q.id;
            item.t = q.sign;
            item.msg = "v:" + q.version;
            view.add(item);
        }


        addView(title,view,index);
    }

    /**
     * Opens the per-entry menu; view anchors the popup, item is the tapped card, and view1 is the
     * grid whose full list is handed to the sort screen.
     */
    private void editItem(View view, IListItem item, IListView view1) {

        DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), which -> {

            switch (which) {
                // 运行
                case 0:
                    Manager.loadQm(item.id);
                    dismiss();
                    break;
                // 编辑
                case 1:
                    Manager.load_qm_editor(item.id);
                    dismiss();
                    break;
                // 排序
                case 2:
                    // The sort screen receives this tab's whole item list with the same two-column
                    // layout, and is started for a result with request code 13 through App.run.
                    Intent intent = new Intent(ctx,SortActivity.class);
                    intent.putExtra("rowSize",2);
                    intent.putExtra("layout",R.layout.item_card_block);
                    intent.putExtra("list", (Serializable) view1.getList());
                    intent.putExtra("type",5);
                    App.run(o -> {
                        o.startActivityForResult(intent,13);
                    });
                    dismiss();
                    break;
                // 克隆项目
                case 3:
                    // The proposed clone title is the name with 克隆 appended; if the input comes
                    // back empty, that proposal is used.
                    String title = item.name + "(克隆)";;
                    DiaTools.input(ctx, "标题", title, (text, dialog) -> {
                        String cloneTitle = J.empty(text) ? title : text;

                        // The source entry's sname is fetched so the clone lands in the same
                        // category; any exception during cloning is shown with its text.
                        QmSql qm = LitePal.select("sname").where("id=?", UText.to(item.id)).findFirst(QmSql.class);
                        try {
                            QmUtils.cloneQm(item.t, cloneTitle,qm.sname);
                            App.echo("克隆成功");
                            reloadPages();
                        } catch (Exception e) {
                            App.echo2("克隆失败\n\n" + e.toString());
                        }


                    });
                    break;
                // 修改分类
                case 4:
                    // The choice list mirrors the current tabs in order, pairing each page sign
                    // with its title.
                    List<IListItem> pl = new ArrayList<>();
                    for (UViewPagerItem item2:nPagerAdapter.getList()) {
                        pl.add(new IListItem(item2.sign,item2.title));
                    }
                    DiaTools.redio2(ctx, "设置分类", pl, pos -> {
                        if (pos > -1) {
                            ContentValues cv = new ContentValues();
                            // Picking 默认 stores null rather than the title, which matches how the
                            // default tab selects entries; any other pick stores the tab title.
                            if (pl.get(pos).name.equals("默认")) {
                                cv.putNull("sname");
                            }else {
                                cv.put("sname",pl.get(pos).name);
                            }
                            LitePal.update(QmSql.class,cv,item.id);
                            reloadPages();
                        }
                    });
                    break;
                // 写出文件
                case 5:
                    // Writing the file needs storage permission; when it is granted, the write
                    // runs through App.run with the object that App.run provides.
                    Pw.get(granted -> {
                        if (granted) {
                            App.run(a-> {
                                QmUtils.writeFile(a,item.id);
                            });
                        }else {
                            App.echo("导出失败，没有文件读出权限！");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                // 生成口令
                case 6:
                    // Qm2QItem returning null is reported as a missing entry, while an empty
                    // string shows nothing at all.
                    String json = QmUtils.Qm2QItem(item.id);
                    if (json == null) {
                        DiaTools.text(ctx, "对应的轻站已不存在");
                        return;
                    }
                    // A non-empty result is wrapped by enQz together with the entry name and shown
                    // in the token dialog.
                    if (!json.isEmpty())
                        KoulingUtils.dia(ctx, KoulingUtils.enQz(item.name,json));
                    break;
                // 生成JSON
                case 7:
                    // Same lookup as the token option, but the JSON is shown as is, without
                    // wrapping.
                    String json2 = QmUtils.Qm2QItem(item.id);
                    if (json2 == null) {
                        DiaTools.text(ctx, "对应的轻站已不存在");
                        return;
                    }
                    if (!json2.isEmpty())
                        KoulingUtils.dia(ctx, json2);
                    break;
                // 删除条目
                case 8:
                    // Deletion happens only on the first button, 删除, which reports result 0.
                    DiaTools.text(ctx, null, "是否确认删除" + item.name, "删除", "取消",(result, dialog) -> {
                        if (result == 0) {
                            QmUtils.delItem(item.id);
                            reloadPages();
                            App.echo("已删除");
                        }
                    });
                    break;
            }
        }, new String[]{"运行","编辑","排序","克隆","修改分类","写出文件","生成口令","生成JSON","删除项目"});

    }

    /**
     * Each show rebuilds the tabs after the base class has shown the dialog, so data changed
     * elsewhere appears when the dialog is reopened.
     */
    @Override
    public void show() {
        super.show();
        reloadPages();
    }
}
