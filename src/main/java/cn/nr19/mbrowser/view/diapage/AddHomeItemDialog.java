/*
 * Shows a tabbed dialog for adding entries to the home screen, each saved as a HomeSql row
 * appended at the current row count. Showing it builds four tabs in order: built-in
 * recommendations, light sites (QmSql), bookmarks and history. Each row's button reads "添加" while
 * addable and "已添加" once a matching HomeSql row exists. nList holds the HomeSql rows loaded for
 * the recommended tab; the other tabs check it for matches and append the rows they save. A manual
 * add button takes a title and address, and closing the dialog calls Manager.reload().
 */
package cn.nr19.mbrowser.view.diapage;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.sql.HomeSql;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.LitePal;

public class AddHomeItemDialog extends DiaPage {

    /**
     * Snapshot of every HomeSql row, loaded by ininDefault. It is a CopyOnWriteArrayList, so the
     * background loops can iterate it while click handlers append to it.
     */
    private List<HomeSql> nList;

    @Override
    public void onStart() {
        // Runs on every dismissal, including the one after a manual add.
        setOnDismissListener(dialog -> {
            Manager.reload();
        });
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v->{
            DiaTools.input(ctx, "添加网站", "标题", "地址", "",
                    "", "添加", "取消", (title, url) -> {
                        // Both fields are required; if either is empty, nothing is saved and the
                        // input dialog's result is dropped.
                        if(  J.empty(title) || J.empty( url) ) {
                            App.echo("标题及地址均不可为用");
                            return;
                        }
                        String value = UUrl.newUrl(url, null);
                        HomeSql sql = new HomeSql();
                        // Manually added sites are stored as type 2, with the address in value.
                        sql.type = 2;
                        sql.name = title;
                        sql.value = value;
                        // The row count becomes the new row's position, which appends it: with 3
                        // rows saved, the new one gets position 3.
                        sql.position = LitePal.count(HomeSql.class);
                        sql.save();
                        Manager.reload();
                        dismiss();
                    });
        });

    }

    /**
     * ininDefault must run first because it loads nList, which the other three tabs read and
     * append to.
     */
    private void inin() {
        ininDefault();
        ininQz();
        ininBookmark();
        ininHisrory();
    }

    /**
     * 设置按钮可否点击及其颜色
     */
    private void setHasClick(IListItem item,boolean click) {
        int has1 = MColor.name();
        int has2 = MColor.msg();

        // With click true, the label becomes "已添加", so later taps fail the "添加" check. With click
        // false, the item is marked non-clickable and given the msg colour, and its label is left
        // as it was.
        if ( click ){
            item.noClicks = false;
            item.buttonValue = has1;
            item.button = "已添加";
        }else{
            item.noClicks = true;
            item.buttonValue = has2;
        }
    }

    /**
     * 初始化默认项目
     */
    private void ininDefault() {
        nList = new CopyOnWriteArrayList<>(LitePal.findAll(HomeSql.class));
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem(2,"引导","M浏览器帮助","dia:guide"));
        list.add(new IListItem(110,"轻站","已安装的轻站列表","dia:qz","m:app"));
        list.add(new IListItem(110,"RSS","RSS订阅","m:rss"));
        list.add(new IListItem(110,"书签","书签列表","dia:bookmark","m:bookmark"));
        list.add(new IListItem(110,"历史","历史列表","dia:history","m:history"));
        list.add(new IListItem(2,"扩展","订阅M浏览器扩展源","m:ext"));
        list.add(new IListItem(2,"优惠卷","每日福利好卷","http://coupons.example/index.php?r=index/wap"));
        for (IListItem item:list){
            boolean has =false;
            for (HomeSql sql:nList){
                // The item's id doubles as the home row type, so "书签" (id 110) counts as added
                // only if a row has name "书签" and type 110.
                if ( item.name.equals(sql.name) && sql.type==item.id){
                     has=true;
                }
            }

            if ( has ){
                item.button = "已添加";
            }else{
                item.button = "添加";
            }
        }

        IListView listView = new IListView(ctx);
        listView.inin(R.layout.item_install);
        listView.setList(list);
        listView.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only taps on the button child add anything; other child clicks are ignored.
            if ( view.getId() != R.id.button )return;
            IListItem item = listView.get(position);
            // The label is the guard against adding twice: after saving, setHasClick switches it
            // to "已添加".
            if ( !item.button.equals("添加") )return;
            HomeSql sql = new HomeSql();
            sql.name = item.name;
            sql.type = item.id;
            // The item's url and t fields become the home row's value and icon.
            sql.value = item.url;
            sql.icon = item.t;
            sql.position = LitePal.count(HomeSql.class);
            sql.save();
            setHasClick( item,true );
            listView.re(position);
        });
        addView("推荐",listView,0);
    }


    /**
     * 初始化轻站
     */
    private void ininQz() {
        IListView view = new IListView(ctx);
        view.inin(R.layout.item_install);
        // Saved light sites are type 5 and refer to the QmSql row through valueId, not by URL.
        view.getAdapter().setOnItemChildClickListener((adapter, view1, position) -> {
            if ( view1.getId() != R.id.button )return;
            IListItem item = view.get(position);
            if ( !item.button.equals("添加") )return;
            HomeSql sql = new HomeSql();
            sql.name = item.name;
            sql.type = 5;
            sql.valueId = item.sqlId;
            sql.position = LitePal.count(HomeSql.class);
            sql.save();
            // Appending to nList keeps the snapshot in step with the database for later checks.
            nList.add( sql );
            setHasClick( item,true );
            view.re(position);
        });

        // 获取全部轻站数据库
        List<QmSql> all = LitePal.findAll(QmSql.class);

        new Thread(()->{
            for (QmSql qmSql:all){
                boolean has =false;
                for (HomeSql sql:nList){
                    // A site counts as added when a light-site row's valueId equals its id.
                    if ( sql.type == 5 && sql.valueId == qmSql.id ){
                        has=true;
                    }
                }
                IListItem item = new IListItem(qmSql.id,qmSql.name);
                // setHasClick runs first, and the label is then set from has.
                setHasClick( item,!has );
                if ( has ){
                    item.button = "已添加";
                }else{
                    item.button = "添加";
                }
                item.name = qmSql.name;
                // Light sites without a name are listed as "未命名".
                if ( J.empty(item.name) ) {
                    item.name = "未命名";
                }
                item.msg = "...";
                item.type2 = 2;
                item.sqlId = qmSql.id;
                view.add(item);
            }
        }).start();
        // The tab is added right away, and its rows fill in as the thread appends them.
        addView("轻站",view,0);
    }

    /**
     * 初始化书签
     */
    private void ininBookmark() {
        IListView view = new IListView(ctx);
        view.inin(R.layout.item_install);
        // Unlike the other tabs, this handler does not check which child was tapped; the label
        // check alone decides.
        view.getAdapter().setOnItemChildClickListener((adapter, view1, position) -> {
            IListItem item = view.get(position);
            if ( !item.button.equals("添加") )return;
            HomeSql sql = new HomeSql();
            sql.name = item.name;
            // The bookmark is looked up again by id. Type 2 bookmarks are saved as a type 2 row
            // holding the URL from msg; others become a type 3 row whose valueId points back at
            // the bookmark.
            BookmarkSql bookmarkSql = LitePal.find(BookmarkSql.class,item.sqlId);
            if ( bookmarkSql.getType()==2 ){
                sql.type = 2;
                sql.value = item.msg;
            }else{
                sql.type = 3;
                sql.valueId = item.sqlId;
            }
            sql.position = LitePal.count(HomeSql.class);
            sql.save();
            nList.add( sql );
            setHasClick( item,true );
            view.re(position);
        });


        // 获取全部数据库
        List<BookmarkSql> all = LitePal.findAll(BookmarkSql.class);
        new Thread(()->{
            boolean has;
            for (BookmarkSql sql:all) {
                has=false;
                for (HomeSql sql1:nList){
                    // Entries without a name on either side are skipped and never count as a
                    // match.
                    if ( sql1.name==null || sql.getName() == null )continue;
                    // The match is by name alone, so a home row of any type with the same title
                    // marks the bookmark as added.
                    if ( sql.getName().equals( sql1.name )){
                        has=true;
                    }
                }
                IListItem item = new IListItem(sql.getName());
                setHasClick( item,!has );
                if ( has ){
                    item.button = "已添加";
                }else{
                    item.button = "添加";
                }
                item.name = sql.getName();
                item.msg = sql.getUrl();
                item.sqlId = sql.getId();
                view.add(item);
            }
        }).start();
        addView("书签",view,0);
    }

    /**
     * 初始化历史
     */
    private void ininHisrory() {
        IListView view = new IListView(ctx);
        view.inin(R.layout.item_install);
        view.nAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            IListItem item = view.get(position);
            if ( !item.button.equals("添加") )return;
            HomeSql sql = new HomeSql();
            sql.name = item.name;
            // As with bookmarks, type 2 history entries are saved by URL and others as type 4 with
            // the history id.
            HistorySql bookmarkSql = LitePal.find(HistorySql.class,item.sqlId);
            if ( bookmarkSql.getType()==2 ){
                sql.type = 2;
                sql.value = item.msg;
            }else{
                sql.type = 4;
                sql.valueId = item.sqlId;
            }
            sql.position = LitePal.count(HomeSql.class);
            sql.save();
            nList.add( sql );
            setHasClick( item,true );
            view.re(position);
        });


        // 获取全部数据库
        List<HistorySql> all = LitePal.findAll(HistorySql.class);
        new Thread(()->{
            boolean has;
            for (HistorySql sql:all) {
                has=false;
                for (HomeSql sql1:nList){
                    // A history entry counts as added when the names are equal and either the ids
                    // or the URLs match. For example, entry "News" with id 7 matches a row named
                    // "News" with valueId 7, or one whose value is that entry's URL.
                    boolean id = sql1.valueId == sql.getId();
                    boolean url = J.eq(sql.getUrl(),sql1.value);
                    if ( J.eq(sql.getName(), sql1.name) && ( id || url ) ){
                            has=true;
                    }
                }

                IListItem item = new IListItem(sql.getName());
                setHasClick( item,!has );
                if ( has ){
                    item.button = "已添加";
                }else{
                    item.button = "添加";
                }
                item.name = sql.getName();
                item.msg = sql.getUrl();
                item.sqlId = sql.getId();
                view.add(item);
            }
        }).start();
        addView("历史",view,0);
    }

    @Override
    public void show() {
        super.show();
        // The tabs are built after the base show, each time the dialog is shown.
        inin();
    }
}
