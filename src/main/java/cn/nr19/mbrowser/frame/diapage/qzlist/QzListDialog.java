/*
 * Shows saved entries (QSql rows) as tabbed card grids, one tab per QzSortSql category plus a
 * trailing default tab with sign 0 named "未分类". show() calls re(), which clears every tab and
 * rebuilds each through add(); add() queries the entries whose sort matches the tab and wires
 * their click menus to editItem(). onStart() attaches the add-button menu and the tab long-press
 * menu. Most database changes end in re() so the tabs match the tables again, while actions that
 * open another page dismiss the dialog.
 */
package cn.nr19.mbrowser.frame.diapage.qzlist;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.activity.SortActivity;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.sql.QzSortSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.utils.textzip.TextZipUtils;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class QzListDialog extends DiaPage {

    @Override
    protected void onStart() {

        // The menu position passed to the callback indexes the label array given last to
        // redio_mini, so reordering that array changes which case runs.
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (position) -> {
                switch (position){
                    case 0:
                        // Passing 0 instead of an existing row id is how this menu opens the
                        // editor for a new entry.
                        Manager.load_qz_edit(0);
                        dismiss();
                        break;
                    case 1:
                        DiaTools.input(ctx, "新建分类", "请输入标题", (a,n)->{
                            // Empty titles are rejected before anything is saved; unlike rename,
                            // no duplicate-name check is made here.
                            if (J.empty(a)) {
                                App.echo2("分类标题不可为空");
                                return;
                            }
                            QzSortSql qzs = new QzSortSql();
                            qzs.name = a;
                            qzs.save();

                            // Rebuilding places the new category tab after the existing ones but
                            // before "未分类", because re() adds the default tab last.
                            re();
                        });
                        break;
                    case 2:
                        // Import opens only after write-storage permission is granted; on refusal
                        // the dialog stays open and a message is shown.
                        RxPermissions.getInstance(ctx)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(grany -> {
                                    if (grany) {
                                        Manager.load("m:qzin");
                                        dismiss();
                                    } else {
                                        App.echo2("失败，没有文件读写权限！");
                                    }
                                });
                        break;
                    case 3:
                        // The input is prefilled with the clipboard text.
                        DiaTools.input(ctx, "口令", "输入", USystem.getCopyText(ctx), (t2,text) -> {
                            // Blank input just refreshes the tabs.
                            if ( J.empty2(t2) ) { re(); return; }

                            // If the text holds a code wrapped by this marker, the extracted part
                            // is decompressed; otherwise the raw text goes to install2 unchanged,
                            // so both codes and plain pasted text are accepted.
                            String qz = KoulingUtils.getKouling(t2, "\u0444\u03a6");
                            if( qz != null ){
                                qz = TextZipUtils.dn(qz);
                            }

                            QUtils.install2( qz!=null ? qz : t2 );

                            re();
                        });
                        break;
                    case 4:
                        Manager.load("http://forum.example/?thread-9.htm");
                        dismiss();
                        break;
                    case 5:
                        Manager.load("http://library.example/mliulanqi/qingzhan/index.html");
                        dismiss();
                        break;
                }
            }, new String[]{"创建轻站","添加分类","导入轻站","口令导入","使用帮助","源仓库"} );
        });


        this.mTab.setOnTabLongClickListener((view, position) -> {
            // Sign 0 is the default tab built by re(); it has no QzSortSql row, so rename and
            // delete are refused for it.
            if (getPage(position).sign == 0) {
                App.echo("默认分类不可操作");
                return;
            }
            DiaTools.redio_mini(ctx,  UView.getX(view), UView.getY(view), (p2) -> {
                switch (p2) {
                    case 0:
                        DiaTools.input(ctx, "重命名", getPage(position).item.title, (a,b)->{
                            if ( J.empty2(a) ) return;

                            // Any existing category with the same name blocks the rename.
                            if ( LitePal.where( "name=?" , a ).find(QzSortSql.class).size() != 0 ) {
                                App.echo( "页面标题冲突！" );
                                return;
                            }
                            // The tab sign is the QzSortSql id handed to addView by add(), so it
                            // locates the row directly.
                            QzSortSql qzs = LitePal.find(QzSortSql.class, getPage(position).sign);
                            if (qzs == null) { App.echo("修改失败，未知错误"); return; }
                            qzs.name = a;
                            qzs.save();

                            // The tab title is updated in place, so the pages are not rebuilt.
                            getPage(position).item.title = a;
                            mTab.setTabName(position, a);
                            mTab.notifyDataSetChanged();
                        });
                        break;
                    case 1:
                        DiaTools.text(ctx, "删除确认，（删除后此分类下的轻站均会移动置 “未分类” 目录）", (which, dialog) -> {
                            if (which == 0) {
                                // The sign is read before re() rebuilds the pages. Entries in the
                                // deleted category get sort 0, which makes them appear under the
                                // default tab.
                                int sign = getPage(position).sign;
                                LitePal.delete(QzSortSql.class, sign);
                                ContentValues cv = new ContentValues();
                                cv.put("sort", 0);
                                LitePal.updateAll(QSql.class, cv, "sort=?", Integer.toString(sign));
                                re();
                            }
                        });
                        break;
                }
            }, new String[]{"重命名", "删除"});
        });

    }

    /**
     * Empties all tabs, then adds one tab per QzSortSql row in findAll order, then the default tab
     * with id 0 last.
     */
    final void re(){
        clear();

        List<QzSortSql> qs = LitePal.findAll(QzSortSql.class);
        for ( QzSortSql qzsort : qs ){
            add(qzsort.id, qzsort.name);
        }

        add(0,"未分类");

    }

    /**
     * Builds a two-column card grid for one category, fills it from the database and registers it
     * as a tab whose sign is the given id.
     */
    private void add( int id, String title ){
        IListView il = new IListView(ctx);
        il.nRowSize = 2;
        il.inin(R.layout.item_card_block, 1);
        il.nAdapter.autoHideView = false;
        // A tap runs the entry by its QSql id and closes the dialog.
        il.setOnItemClickListener((adapter, view12, position) -> {
            dismiss();
            Manager.load_qz(il.get(position).id);
        });
        // A long press anchors the menu on the card's button view, so the popup appears where a
        // tap on that button would put it.
        il.nAdapter.setOnItemLongClickListener((a, v, p) -> {
            editItem(v.findViewById(R.id.button), il.get(p), il);
            return true;
        });
        il.nAdapter.setOnItemChildClickListener((a, v, p) -> {
            if (v.getId() == R.id.button) {
                editItem(v, il.get(p), il);
            }
        });

        // the default category (0) also takes entries without a sort
        FluentQuery sr ;
        // UText.to turns the id into the string argument the query needs.
        if ( id == 0 )
            sr = LitePal.where( "(sort is null) or sort=?", UText.to(id) );
        else
            sr = LitePal.where( "sort=?", UText.to(id) );

        List<QSql> list = sr.order( "position asc" ).find( QSql.class );

        // id and sqlId both hold the QSql id. msg shows the version, so version 3 is displayed as
        // "v3".
        for (QSql qs : list) {
            ItemList il2 = new ItemList( qs.getName() );
            il2.id = qs.getId();
            il2.t = qs.getSign();
            il2.sqlId = qs.getId();
            il2.msg = "v" + qs.getVersion();
            il.add(il2);
        }

        addView(title, il, id);
    }

    /**
     * Per-entry menu; each case index matches the label at the same position in the array passed
     * last.
     */
    private void editItem(View view, ItemList itemList, IListView il ) {
        DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), (i) -> {
            switch (i) {
                case 0:
                    Manager.load_qz(itemList.id);
                    dismiss();
                    break;
                case 1:
                    Manager.load_qz_edit(itemList.id);
                    dismiss();
                    break;
                case 2:
                    // SortActivity receives the tab's current list with the same row size and
                    // layout. The list is cast to Serializable so it can travel in the Intent.
                    Intent intent = new Intent(ctx, SortActivity.class);
                    intent.putExtra("rowSize", 2);
                    intent.putExtra("layout", R.layout.item_card_block);
                    intent.putExtra("list", (Serializable) il.getList());
                    intent.putExtra("type", 5);
                    ctx.startActivity(intent);
                    dismiss();
                    break;
                case 3:
                    // The default clone title is the name plus "(克隆)"; if the user clears the
                    // field, that default is used again.
                    String t = itemList.name + "(克隆)";
                    DiaTools.input(ctx, "标题", t, new DiaTools.OnDiaListener() {
                        @Override
                        public void enter(String a, String b) {
                            if (J.empty(a)) a = t;
                            QItem QzTemp = QUtils.tQSql2QItem(LitePal.find(QSql.class, itemList.id));
                            // The clone gets a new sign from the MD5 of the current millis
                            // concatenated with the title, e.g. 1700000000000 and "A" hash
                            // "1700000000000A". This keeps it distinct from the source it was
                            // copied from.
                            QzTemp.sign = Fun.getMD5(UText.to((System.currentTimeMillis()) + a));
                            QzTemp.name = a;
                            // The clone is saved as a new entry and the tabs are rebuilt to show
                            // it.
                            QUtils.save(null, QzTemp);
                            App.echo("克隆成功");
                            re();
                        }
                    });
                    break;
                case 4:
                    List<IListItem> l = new ArrayList<>();
                    // Choices come from the live pager pages, with each page's sign used as the
                    // category id, so the default tab offers id 0.
                    for (UViewPagerItem f : nPagerAdapter.getList()) l.add(new IListItem(f.sign, f.title));
                    DiaTools.redio2(ctx, "设置分类", l, (v1) -> {
                        // A value of -1 means nothing was picked.
                        if (v1 > -1) {
                            QSql qz = LitePal.find(QSql.class, itemList.id);
                            qz.setSort(l.get(v1).id);
                            qz.save();
                            re();
                        }
                    });
                    break;
                case 5:
                    // Export runs only after Pw reports the storage permission as granted.
                    Pw.get(gained -> {
                        if (gained) {
                            QUtils.outApp(ctx, itemList.id);
                        } else {
                            App.echo("导出失败，没有文件读出权限！");
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                case 6:
                    QItem qz = QUtils.tQSql2QItem(LitePal.find(QSql.class, itemList.id));
                    // Builds a share code from the entry name and its Gson JSON, then shows it in
                    // a dialog.
                    String k = KoulingUtils.enQz(qz.name, new Gson().toJson(qz));
                    KoulingUtils.dia(ctx, k);
                    break;

                case 7:
                    // Shows the raw JSON in the same dialog used for share codes.
                    QItem qz2 = QUtils.tQSql2QItem(LitePal.find(QSql.class, itemList.id));
                    String json = new Gson().toJson(qz2);
                    KoulingUtils.dia(ctx, json);
                    break;

                case 8:
                    DiaTools.text(ctx, null, "是否确认删除" + itemList.name, "删除", "取消", new DiaTools.OnClickListener() {
                        @Override
                        public void onClick(int position, DialogInterface dialog) {
                            // Position 0 is the "删除" button; "取消" does nothing.
                            if (position == 0) {
                                QUtils.del(itemList.id);
                                re();
                                App.echo("已删除");
                            }
                        }
                    });
                    break;
            }
        }, new String[]{"运行", "编辑", "排序", "克隆", "修改分类", "写出文件", "生成口令", "生成JSON", "删除项目"});
    }

    @Override
    public void show() {
        // The parent shows the dialog first, then re() reloads the tabs, so each showing reflects
        // the current tables.
        super.show();

        re();
    }
}
