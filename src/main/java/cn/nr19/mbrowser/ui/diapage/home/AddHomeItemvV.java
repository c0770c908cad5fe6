/*
 * Lets the user add entries to the home page from four tabs (recommended shortcuts, 轻站, bookmarks
 * and history) or by typing a title and address. show builds the tabs each time it is called, and
 * ininDefault runs first because it loads nList. nList holds the saved HomeSql rows that every tab
 * checks to label rows 添加 or 已添加. Tapping a row's 添加 button saves a HomeSql whose type says what
 * it points to; every tab except the recommended one also appends that row to nList. Closing the
 * dialog calls App.reload.
 */
package cn.nr19.mbrowser.ui.diapage.home;

import android.view.View;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.sql.HomeSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.LitePal;

/**
 * 添加主页条目
 */
public class AddHomeItemvV extends DiaPage {

    /**
     * A CopyOnWriteArrayList, because the loader threads iterate it while click handlers may
     * append to it.
     */
    private List<HomeSql> nList;

    @Override
    public void onStart() {
        // Throws if the dialog has not been created yet. The dismiss listener reloads the app on
        // every close, whether or not anything was added.
        Objects.requireNonNull(mDia).setOnDismissListener(dialog -> App.reload());
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener((v)->{
            // Both fields are required. The address goes through M.newUrl before being saved as a
            // type 2 HomeSql; then the app reloads and the dialog closes, which reloads once more
            // through the dismiss listener.
            JenDia.input(ctx, "添加网站", "标题", "地址", "", "", "添加", "取消", (text, text1) -> {
                if (J.empty(text) || J.empty(text1)) {
                    M.echo(ctx,"标题及地址均不可为用");
                    return;
                }
                text1 = M.newUrl(text1,null);
                HomeSql h = new HomeSql();
                h.type = 2;
                h.name = text;
                h.value = text1;
                h.save();
                App.reload();
                mDia.dismiss();
            });
        });
    }

    private void inin() {
        ininDefault();
        ininQz();
        ininBookmark();
        ininHisrory();
    }

    /**
     * With b true, noClicks is cleared, the name colour is used and the label becomes 已添加. With b
     * false, noClicks is set and the msg colour is used, but the label is left alone, so callers
     * set it themselves.
     */
    public void setHasClick (ItemList list, boolean b) {
        int noclic = ctx.getResources().getColor(R.color.name);
        int btn = ctx.getResources().getColor(R.color.msg);
        if (b) {
            list.noClicks = false;
            // 文字
            list.buttonValue = noclic;
            list.button = "已添加";
        }else {
            list.noClicks = true;
            // 文字
            list.buttonValue = btn;
        }
    }

    /**
     * Each recommended item's id is stored as the HomeSql type. An item counts as added when a
     * saved row has the same name and a type equal to that id; for example, a row named 书签 with
     * type 110.
     */
    private void ininDefault() {
        nList = new CopyOnWriteArrayList<>(LitePal.findAll(HomeSql.class));
        List<ItemList> list = new ArrayList<>();
        list.add(new ItemList(
                110,"轻站",
                "已安装的轻站列表",
                "dia:qz",
                R.mipmap.ic_home_app
        ));
        list.add(new ItemList(
                110,"书签",
                "书签列表",
                "dia:bookmark",
                R.mipmap.ic_home_bookmark
        ));
        list.add(new ItemList(
                110,"历史",
                "历史列表",
                "dia:history",
                R.mipmap.ic_home_history
        ));
        list.add(new ItemList(
                2,"帮助",
                "M浏览器帮助文档",
                "https://docs.example/help/26.html"
        ));

        // 检查已添加部分
        for (ItemList item: list) {
            boolean nisfind = false;
            for (HomeSql i1: nList) {
                if (item.name.equals(i1.name) && i1.type == item.id) {
                    nisfind = true;
                }
            }
            if (nisfind) {
                item.button = "已添加";
            }else{
                item.button = "添加";
            }
        }

        IListView v = new IListView(ctx);
        v.inin(R.layout.list_iteminstall);
        v.setList(list);
        // Only the button child reacts, and only while its label is 添加. The saved row copies the
        // item's id, url and icon, and re(p) redraws that row.
        v.nAdapter.setOnItemChildClickListener((adapter, view, p)->{
            switch (view.getId()) {
                case R.id.button:{
                    ItemList i = v.get(p);
                    if (!i.button.equals("添加")) {
                        return;
                    }
                    HomeSql h = new HomeSql();
                    h.name = i.name;
                    h.type = i.id;
                    h.value = i.url;
                    h.iconId = i.imgId;
                    h.save();
                    setHasClick(i,true);
                    v.re(p);
                }break;
            }
        });
        addView("推荐", v, 0);
    }

    private void ininQz() {
        IListView v = new IListView(ctx);
        v.inin(R.layout.list_iteminstall);
        // A 轻站 is saved as type 5, pointing at the QSql id through valueId.
        v.getAdapter().setOnItemChildClickListener((adapter, view, p)->{
            switch (view.getId()) {
                case R.id.button:{
                    ItemList i = v.get(p);
                    if (!i.button.equals("添加")) {
                        return;
                    }
                    HomeSql h = new HomeSql();
                    h.name = i.name;
                    h.type = 5;
                    h.valueId = i.sqlId;
                    h.save();
                    nList.add(h);
                    setHasClick(i,true);
                    v.re(p);
                }break;
            }
        });
        // The table is read on the calling thread; the thread below only matches rows against
        // nList and adds items one at a time.
        List<QSql> list = LitePal.findAll(QSql.class);
        // 赋值

        new Thread(()->{
            for (QSql q: list) {
                boolean nisfind = false;
                for (HomeSql i1: nList) {
                    // A 轻站 counts as added when some saved row has type 5 and its id as valueId.
                    if (i1.type == 5 && i1.valueId == q.getId()) {
                        nisfind = true;
                    }
                }
                ItemList item = new ItemList(q.getId(),q.getName());
                setHasClick(item,!nisfind);
                if (nisfind) {
                    item.button = "已添加";
                }else{
                    item.button = "添加";
                }
                item.name = q.getName();
                if (J.empty(item.name)) {
                    item.name = "未命名";
                }
                item.msg  = "...";
                item.type2  = 2;
                item.sqlId  = q.getId();
                v.add(item);
            }
        }).start();
        addView("轻站", v, 0);
    }

    private void ininBookmark() {
        IListView v = new IListView(ctx);
        v.inin(R.layout.list_iteminstall);
        // Unlike the 轻站 tab, any child click is handled here. A bookmark whose record has type 2
        // is saved as a plain URL entry (type 2, value taken from the row's msg); any other is
        // saved as type 3, referencing the record id.
        v.getAdapter().setOnItemChildClickListener((adapter, view, p)->{
            ItemList i = v.get(p);
            if (!i.button.equals("添加")) {
                return;
            }
            HomeSql h = new HomeSql();
            h.name = i.name;
            // 获取原记录
            BookmarkSql bk = LitePal.find(BookmarkSql.class,i.sqlId);
            if (bk.getType() == 2) {
                h.type = 2;
                h.value = i.msg;
            }else{
                h.type = 3;
                h.valueId = i.sqlId;
            }
            h.save();
            nList.add(h);
            setHasClick(i,true);
            v.re(p);
        });
        List<BookmarkSql> list = LitePal.findAll(BookmarkSql.class);
        // 赋值

        new Thread(()->{
            for (BookmarkSql q: list) {
                boolean nisfind = false;
                for (HomeSql i1: nList) {
                    if (i1.name != null) {
                        // Saved rows with a null name never match. A bookmark needs an equal name
                        // and, as it was saved, an equal URL (type 2) or its id as valueId.
                        if (q.getName() != null && q.getName().equals(i1.name)) {
                            if (q.getType() == 2 ? J.eq(q.getUrl(),i1.value) : i1.valueId == q.getId()) {
                                nisfind = true;
                            }
                        }
                    }
                }
                ItemList item = new ItemList(q.getName());
                setHasClick(item,!nisfind);
                if (nisfind) {
                    item.button = "已添加";
                }else{
                    item.button = "添加";
                }
                item.name = q.getName();
                item.msg  = q.getUrl();
                item.sqlId  = q.getId();
                v.add(item);
            }
        }).start();
        addView("书签", v, 0);
    }

    private void ininHisrory() {
        IListView v = new IListView(ctx);
        v.inin(R.layout.list_iteminstall);
        v.nAdapter.setOnItemChildClickListener((adapter, view, p)->{
            ItemList i = v.get(p);
            if (!i.button.equals("添加")) {
                return;
            }
            HomeSql h = new HomeSql();
            h.name = i.name;
            // 获取原记录
            HistorySql bk = LitePal.find(HistorySql.class,i.sqlId);
            if (bk.getType() == 2) {
                h.type = 2;
                h.value = i.msg;
            }else{
                h.type = 4;
                h.valueId = i.sqlId;
            }
            h.save();
            nList.add(h);
            setHasClick(i,true);
            v.re(p);
        });
        List<HistorySql> list = LitePal.findAll(HistorySql.class);
        // 赋值

        new Thread(()->{
            for (HistorySql q: list) {
                boolean nisfind = false;
                for (HomeSql i1: nList) {
                    // A history row counts as added when a saved row has an equal name and either
                    // the same id in valueId or the same URL in value. The saved row's type is not
                    // checked, so a type 3 row named A with valueId 7 also marks history id 7
                    // named A as added.
                    boolean q1 = i1.valueId == q.getId(),
                            q2 = J.eq(q.getUrl(),i1.value);
                    if (J.eq(q.getName(),i1.name)) {
                        if (q1 || q2) {
                            nisfind = true;
                        }
                    }
                }
                ItemList item = new ItemList(q.getName());
                setHasClick(item,!nisfind);
                if (nisfind) {
                    item.button = "已添加";
                }else{
                    item.button = "添加";
                }
                item.name = q.getName();
                item.msg  = q.getUrl();
                item.sqlId  = q.getId();
                v.add(item);
            }
        }).start();
        addView("历史", v, 0);
    }

    /**
     * The tabs are added after super.show, and added again on each later call.
     */
    @Override
    public void show() {
        super.show();
        inin();
    }
}
