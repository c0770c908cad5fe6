/*
 * Opens, creates and lists stored bookmark and history records kept in LitePal tables. Each record
 * carries a type code that openBookmark and openHistory dispatch on: 2 loads a URL, 5 reopens a QM
 * entry, 8 reopens a video from its JSON value and 11 goes to the reading handler. addWebBookmark
 * checks the dialog input, saves a bookmark and then asks for a category through getBookmarkSort.
 * The two list methods return newest-first rows for menus, and addHistory keeps one history row
 * per URL and title pair.
 */
package cn.nr19.mbrowser.view.diapage.record;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.fn.qm.item.QmRecordValue;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoRecordItem;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class RecordUtils {

    public static void openBookmark(int id){
        BookmarkSql sql = LitePal.find(BookmarkSql.class,id);
        if (sql == null) DiaTools.text(App.getAty(),"哎呀，数据弄丢了");
        else {
            // Types other than 2, 5, 8 and 11 match no case, so nothing is opened.
            switch (sql.getType()){
                case 2:
                    Manager.load(sql.getUrl());
                    break;
                case 5:
                    // Type 5 bookmarks store a JSON QmRecordValue whose sign, mou and host are
                    // passed on, whereas history rows of the same type are reopened by their value
                    // id alone.
                    QmRecordValue value = new Gson().fromJson(sql.getValue(), QmRecordValue.class);
                    App.run(atyCallback -> QmManager.loadQm(atyCallback,value.sign,value.mou,value.host,false));
                    break;
                case 8:
                    openVideo(sql.getValue());
                    break;
                case 11:
                    openRead1(sql.getValue());
                    break;
            }
        }
    }

    public static void openHistory(int id){
        HistorySql sql = LitePal.find(HistorySql.class,id);
        if (sql == null) DiaTools.text(App.getCtx(),"哎呀，数据弄丢了");
        else {
            switch (sql.getType()){
                case 2:
                    Manager.load(sql.getUrl());
                    break;
                case 5:
                    QmManager.loadQm(App.getAty(),sql.getValueId());
                    break;
                case 8:
                    openVideo(sql.getValue());
                    break;
                case 11:
                    openRead1(sql.getValue());
                    break;
            }
        }
    }

    private static void openVideo(String item){
        VideoRecordItem i2 = new Gson().fromJson(item,VideoRecordItem.class);
        // A value that Gson parses to null, or one without a host, is rejected with a message and
        // nothing is loaded.
        if (i2 == null || i2.host == null) {
            App.echo("项目为空");
            return ;
        }
        Manager.load_video(i2.host,false);
    }

    private static void openRead1(String value){
    }

    public static void addWebBookmark(Context ctx, String name, String url, OnBooleanEvent end){
        // 弹出添加对话框
        DiaTools.input(ctx, "添加书签", "标题", "地址", name, url, "添加", "取消",
                (name1, url1) -> {
                     // Both fields must be non-empty; otherwise only a message is shown, nothing
                     // is saved and end is not called.
                     if (J.empty(name1) || J.empty(url1)){
                         App.echo("标题及地址均不可空");
                     } else {
                         addBookmark(name1,url1,end);
                     }
                });

    }

    private static void addBookmark(String name,String url,OnBooleanEvent end){
        BookmarkSql b = new BookmarkSql();
        b.setName(name);
        b.setType(2);
        b.setUrl(url);
        b.setTime(System.currentTimeMillis());
        // The first save creates the row with no category; only if it succeeds is the user asked
        // for one, and the chosen id is written by a second save inside the callback. end then
        // receives the result of a further save, so it does not wait for the category choice.
        if (b.save()){
            getBookmarkSort(i -> {
                b.setSort(i);
                b.save();
            });
        }
        if (end != null) end.end(b.save());
    }

    /**
     * 选择书签分类，回调分类ID
     * @param event 回调
     */
    public static void getBookmarkSort(OnIntListener event){
        List<BookmarkSortSql> sorts = LitePal.findAll(BookmarkSortSql.class);
        // With no categories defined the default id 0 is returned at once without a dialog;
        // otherwise 0 ("书签") is listed first, followed by each category's database id.
        if (sorts.size() == 0) event.i(0);
        else {
            List<IListItem> li = new ArrayList<>();
            li.add(new IListItem(0,"书签"));
            for (BookmarkSortSql s1 : sorts){
                li.add(new IListItem(s1.getId(),s1.getName()));
            }
            DiaTools.redio2(App.getCtx(), "选择分类",li, which -> event.i(li.get(which).id));
        }
    }

    public static List<IListItem> getBookmarkRecord(int type, int numm){
        List<IListItem> ls = new ArrayList<>();
        // Rows come newest first; a type of -1 means no type filter.
        FluentQuery fq = LitePal.order("time desc");
        if (type != -1){ fq.where("type=?", Integer.toString(type)); }
        List<BookmarkSql> a = fq.find(BookmarkSql.class);
        for (int i =0;i< a.size();i++){
            ls.add(new IListItem(a.get(i).getId(),a.get(i).getName()));
            // numm caps the count: with numm 3 the loop returns after adding i = 2, three rows. A
            // numm of 0 or less never matches, so every row is returned.
            if (i == numm -1) return ls;
        }
        return ls;
    }

    public static List<IListItem> getHistoryRecord(int type, int numm){
        List<IListItem> ls = new ArrayList<>();
        FluentQuery fq = LitePal.order("time desc");
        if (type != -1){ fq.where("type=?", Integer.toString(type)); }
        List<HistorySql> a = fq.find(HistorySql.class);
        for (int i =0;i< a.size();i++){
            ls.add(new IListItem(a.get(i).getId(),a.get(i).getName()));
            if (i == numm -1) return ls;
        }
        return ls;
    }

    public static void addHistory(WebPage page) {
        String title = page.getTitle();
        String url = page.getUrl();

        // An existing row with the same URL and title is reused, so revisiting a page only
        // refreshes its time and moves it to the top of the newest-first lists instead of adding a
        // duplicate.
        HistorySql history = LitePal.where("url=? and name=?",url,title).findFirst(HistorySql.class);
        if (history == null) history = new HistorySql();

        history.setName(title);
        history.setType(2);
        history.setUrl(url);
        history.setTime(System.currentTimeMillis());
        history.save();
    }
}
