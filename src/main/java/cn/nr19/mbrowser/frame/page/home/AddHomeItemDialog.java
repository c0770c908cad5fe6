/*
 * Shows a dialog page with four lists, namely recommended entries, 轻站 entries (QSql), bookmarks
 * and history, from which the user adds home page entries as HomeSql rows. A top add button also
 * saves a custom title and address. show() builds the lists after super.show(). ininDefault runs
 * first because it loads nList, the synchronized list of existing HomeSql rows. The other three
 * loaders read nList on background threads to label each candidate 添加 or 已添加. Every save sets
 * position to the current HomeSql count, and dismissing calls Manager.reload().
 */
package cn.nr19.mbrowser.frame.page.home;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.sql.HomeSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class AddHomeItemDialog extends DiaPage {

    /**
     * Filled once in ininDefault. The click handlers add to it through the synchronized wrapper,
     * which locks on the list itself. Loader threads hold that same lock while iterating, as
     * Collections.synchronizedList requires.
     */
    private List<HomeSql> nList;



    @Override
    public void onStart() {
        setOnDismissListener(dialog -> {
            Manager.reload();
        });
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            String title = "添加网站", nameMsg = "标题", valMsg = "地址", place = "", name = "", v1 = "添加", v2 = "取消";
            DiaTools.input(ctx,
                    title,
                    nameMsg,
                    valMsg,
                    place,
                    name,
                    v1,
                    v2,
                    (name1, shost) -> {
                        // Both title and address must be non-empty by J.empty, or the entry is
                        // rejected with a message.
                        if (J.empty(name1) || J.empty(shost)){
                            App.echo("标题及地址均不可为用");
                            return;
                        }
                        // The address goes through UUrl.newUrl before it is stored as a type 2
                        // row's value.
                        String host = UUrl.newUrl(shost,null);
                        HomeSql item = new HomeSql();
                        item.type = 2;
                        item.name = name1;
                        item.value = host;
                        // The new row's position equals the number of rows already saved. For
                        // example, with 7 rows the new one gets position 7, placing it after the
                        // rest.
                        item.position = LitePal.count(HomeSql.class);
                        item.save();
                        Manager.reload();
                        dismiss();
                    });
        });
    }

    private void inin(){
        // Order matters: ininDefault creates nList, and the three loaders after it read from it.
        ininDefault();
        ininQz();
        ininBookmark();
        ininHisrory();
    }

    /**
     * With value true, the row stays clickable, takes the name colour and gets the text 已添加. With
     * false, the row is marked not clickable, takes the message colour and keeps its text. The
     * loaders overwrite the text right after calling this.
     */
    public void setHasClick(ItemList item,boolean value){
        int c1 = MColor.name();
        int c2 = MColor.msg();
        if (value){
            item.noClicks = false;
            item.buttonValue = c1;
            item.button = "已添加";
        }else {
            item.noClicks = true;
            item.buttonValue = c2;
        }
    }

    /**
     * 默认项目
     */
    private void ininDefault(){

        nList = Collections.synchronizedList(LitePal.findAll(HomeSql.class));

        IListView mList ;

        List<ItemList> mData = new ArrayList<>();
        mData.add(new ItemList(110,"轻站","已安装的轻站列表","dia:qz","m:app"));
        mData.add(new ItemList(110,"书签","书签列表","dia:bookmark","m:bookmark"));
        mData.add(new ItemList(110,"历史","历史列表","dia:history","m:history"));
        mData.add(new ItemList(2,"帮助","M浏览器帮助文档","http://forum.example/?thread-6.htm"));


        // A fixed entry counts as added when some HomeSql row has the same name and a type equal
        // to the entry's id.
        for (ItemList item:mData){
            boolean isHave = false;
            for (HomeSql o:nList){
                if (item.name.equals(o.name) && o.type == item.id)
                    isHave = true;
            }
            if (isHave){
                item.button = "已添加";
            }else {
                item.button = "添加";
            }
        }

        mList = new IListView(ctx);
        mList.inin(R.layout.item_install);
        mList.setList(mData);
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only the button's own clicks act, and only while it still reads 添加, so a second tap
            // saves nothing.
            if (view.getId() != R.id.button) return;
            ItemList item = mList.get(position);
            if (!item.button.equals("添加")) return;
            HomeSql item2 = new HomeSql();
            item2.name = item.name;
            // The entry's id becomes the row's type, its url becomes the value and its t becomes
            // the icon.
            item2.type = item.id;
            item2.value = item.url;
            item2.icon = item.t;
            item2.position = LitePal.count(HomeSql.class);
            item2.save();
            setHasClick(item,true);
            mList.re(position);
        });
        addView("推荐",mList,0);
    }

    private void ininQz(){
        IListView mList = new IListView(ctx);
        mList.inin(R.layout.item_install);
        mList.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() != R.id.button) return;
            ItemList item = mList.get(position);
            if (!item.button.equals("添加")) return;
            HomeSql item2 = new HomeSql();
            item2.name = item.name;
            item2.type = 5;
            item2.valueId = item.sqlId;
            item2.position = LitePal.count(HomeSql.class);
            item2.save();
            nList.add(item2);
            setHasClick(item,true);
            mList.re(position);
        });
        // The QSql rows are queried on the calling thread; only building the list rows runs on the
        // new thread.
        List<QSql> list = LitePal.findAll(QSql.class);
        new Thread(() -> {

            for (QSql item:list){

                // 是否已存在
                boolean isHave = false;
                synchronized (nList) {
                    for (HomeSql o:nList){
                        // A light site is matched by a type 5 row's valueId, whatever the name.
                        if (o.type == 5 && o.valueId == item.getId()) isHave = true;
                    }
                }

                ItemList bean = new ItemList(item.getId(),item.getName());
                setHasClick(bean,!isHave);
                if (isHave){
                    bean.button = "已添加";
                }else {
                    bean.button = "添加";
                }

                bean.name = item.getName();
                // An empty 轻站 name is shown as 未命名.
                if (J.empty(bean.name)) bean.name = "未命名";
                bean.msg = "...";
                bean.type2 = 2;
                bean.sqlId = item.getId();

                mList.add(bean);
            }
        }).start();

        addView("轻站",mList,0);
    }

    private void ininBookmark(){

        IListView mList ;
        mList = new IListView(ctx);
        mList.inin(R.layout.item_install);
        mList.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            ItemList item = mList.get(position);
            if (!item.button.equals("添加")) return;
            HomeSql item2 = new HomeSql();
            item2.name = item.name;
            // The bookmark is looked up again by sqlId. Type 2 bookmarks are saved by address
            // (item.msg holds the bookmark URL). Other types are saved as type 3 with the bookmark
            // id in valueId.
            int type = LitePal.find(BookmarkSql.class,item.sqlId).getType();
            if (type == 2){
                item2.type = 2;
                item2.value = item.msg;
            }else {
                item2.type = 3;
                item2.valueId = item.sqlId;
            }
            item2.position = LitePal.count(HomeSql.class);
            item2.save();
            nList.add(item2);
            setHasClick(item,true);
            mList.re(position);
        });
        List<BookmarkSql> list = LitePal.findAll(BookmarkSql.class);
        new Thread(() -> {

            for (BookmarkSql item:list){

                // 是否已存在
                boolean isHave = false;
                synchronized (nList) {
                    for (HomeSql o:nList){
                        // A null name on either side never matches. A match needs an equal name and,
                        // as it was saved, an equal address (type 2) or its id as valueId.
                        if (o.name == null || item.getName() == null) continue;
                        if (!item.getName().equals(o.name)) continue;
                        if (item.getType() == 2 ? J.eq(item.getUrl(),o.value) : o.valueId == item.getId()) isHave = true;
                    }
                }

                ItemList bean = new ItemList(item.getName());
                setHasClick(bean,!isHave);
                if (isHave){
                    bean.button = "已添加";
                }else {
                    bean.button = "添加";
                }

                bean.name = item.getName();
                bean.msg = item.getUrl();
                bean.sqlId = item.getId();

                mList.add(bean);
            }
        }).start();

        addView("书签",mList,0);
    }

    private void ininHisrory(){

        IListView mList ;
        mList = new IListView(ctx);
        mList.inin(R.layout.item_install);
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            ItemList item = mList.get(position);
            if (!item.button.equals("添加")) return;
            HomeSql item2 = new HomeSql();
            item2.name = item.name;
            // History entries follow the same rule as bookmarks, except that non-address entries
            // are saved as type 4.
            int type = LitePal.find(HistorySql.class,item.sqlId).getType();
            if (type == 2){
                item2.type = 2;
                item2.value = item.msg;
            }else {
                item2.type = 4;
                item2.valueId = item.sqlId;
            }
            item2.position = LitePal.count(HomeSql.class);
            item2.save();
            nList.add(item2);
            setHasClick(item,true);
            mList.re(position);
        });
        List<HistorySql> list = LitePal.findAll(HistorySql.class);
        new Thread(() -> {

            for (HistorySql item:list){

                // 是否已存在
                boolean isHave = false;
                synchronized (nList) {
                    for (HomeSql o:nList){
                        // Any HomeSql row counts, whatever its type, if its name equals the
                        // history name by J.eq and either its valueId equals the history id or its
                        // value equals the history URL.
                        boolean f = o.valueId == item.getId();
                        boolean f2 = J.eq(item.getUrl(),o.value);
                        if (J.eq(item.getName(), o.name) && (f || f2))
                            isHave = true;
                    }
                }

                ItemList bean = new ItemList(item.getName());
                setHasClick(bean,!isHave);
                if (isHave){
                    bean.button = "已添加";
                }else {
                    bean.button = "添加";
                }

                bean.name = item.getName();
                bean.msg = item.getUrl();
                bean.sqlId = item.getId();

                mList.add(bean);
            }
        }).start();

        addView("历史",mList,0);
    }

    @Override
    public void show() {
        super.show();
        // The four lists are built only after super.show() has returned.
        inin();
    }
}
