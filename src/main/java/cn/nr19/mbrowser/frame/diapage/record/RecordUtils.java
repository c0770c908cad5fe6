/*
 * Opens and stores the browser's bookmark and history records, which are kept in LitePal tables.
 * The two open methods load a row by id and dispatch on its integer type. Types 10, 11 and 8 parse
 * the row's JSON value into a reader or video host and hand it to Manager, type 5 passes the value
 * id to QUtils, and type 2 loads the stored URL. Adding a web bookmark chains an input dialog, a
 * category picker and a save, then reports the saved row through OnAddCollectionEvent. The record
 * readers return newest-first ItemList rows, and addHistory keeps one web-history row per URL and
 * title, updating it or inserting it.
 */
package cn.nr19.mbrowser.frame.diapage.record;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Host;
import cn.nr19.mbrowser.frame.function.video.item.VideoRecordItem;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class RecordUtils {

    /**
     * 打开记录的书签
     */
    public static void openBookmark(int id) {

        // LitePal.find returns null when no row has this id, so the method warns and stops.
        BookmarkSql bookmarkSql = LitePal.find(BookmarkSql.class,id);
        if( bookmarkSql == null ) {
            App.echo2("哎呀，数据弄丢了");
            return;
        }
        int type = bookmarkSql.getType();
        // Types with no case here do nothing. Type 2 reads getUrl, type 5 reads getValueId, and
        // the others parse getValue as JSON.
        switch (type) {
            case 10:
                openRead2(bookmarkSql.getValue());
                break;
            case 11:
                openRead1(bookmarkSql.getValue());
                break;
            case 8:
                openVideo(bookmarkSql.getValue());
                break;
            case 5:
                QUtils.open( bookmarkSql.getValueId() );
                break;
            case 2: //网页
                Manager.load(bookmarkSql.getUrl());
                break;
        }

    }

    /**
     * 打开记录的历史记录
     */
    public static void openHistory(int id) {

        HistorySql historySql = LitePal.find(HistorySql.class,id);
        if( historySql == null ) {
            App.echo2("哎呀，数据弄丢了");
            return;
        }
        // This is the same dispatch as openBookmark applied to a history row, so both tables use
        // the same type codes.
        int type = historySql.getType();
        switch (type) {
            case 10:
                openRead2(historySql.getValue());
                break;
            case 11:
                openRead1(historySql.getValue());
                break;
            case 8:
                openVideo(historySql.getValue());
                break;
            case 5:
                QUtils.open( historySql.getValueId() );
                break;
            case 2: //网页
                Manager.load(historySql.getUrl());
                break;
        }

    }

    private static void openVideo(String json) {
        VideoRecordItem videoRecordItem = new Gson().fromJson(json,VideoRecordItem.class);
        // Only the host is passed on, so a value that parses to null or a record without a host is
        // reported and not loaded.
        if( videoRecordItem == null || videoRecordItem.host == null ) {
            App.echo("项目为空");
            return;
        }
        Manager.load_video(videoRecordItem.host,false);
    }

    /**
     * Type 11 records store a Read1HostItem as JSON, and a null parse result is reported and
     * skipped.
     */
    private static void openRead1(String json) {
        Read1HostItem read1HostItem = new Gson().fromJson(json, Read1HostItem.class);
        if( read1HostItem == null ) {
            App.echo("项目为空");
            return;
        }
        Manager.load_read(read1HostItem,false);
    }

    private static void openRead2(String json) {
        Read2Host read2Host = new Gson().fromJson(json, Read2Host.class);
        if( read2Host == null ) {
            App.echo("项目为空");
            return;
        }
        Manager.load_read(read2Host,false);
    }

    /**
     * 添加路径到书签
     * @param ctx
     * @param name
     * @param url
     */
    public static void addWebBookmark(Context ctx, String name, String url, OnAddCollectionEvent event) {
        // The dialog is prefilled with the given title and URL, and the callback receives the two
        // edited fields.
        DiaTools.input(ctx, "添加书签", "标题", "地址", name, url, "添加", "取消",
                (v1,v2)->{
                    // Both fields must be non-empty; otherwise nothing is saved and the event is
                    // not called.
                    if( J.empty(v1) || J.empty(v2) ) {
                        App.echo("标题及地址均不可空");
                    } else {
                        addBookmark(v1,v2, sql -> {
                            if( sql != null ) {
                                App.echo("添加成功");
                            }
                            if( event != null) event.end(sql);
                        });
                    }
                });
    }

    private static void addBookmark(String name, String url, OnAddCollectionEvent event) {
        // The row is built only after a category id arrives, which happens either at once or after
        // the user picks from a dialog.
        getBookmarkSort(sortID -> {
            BookmarkSql item = new BookmarkSql();
            item.setSort(sortID);
            item.setName(name);
            // Type 2 marks a web bookmark, the case that openBookmark opens with Manager.load.
            item.setType(2);
            item.setUrl(url);
            // This timestamp drives the newest-first order used by getBookmarkRecord.
            item.setTime(System.currentTimeMillis());
            item.save();
            if( event != null ) {
                event.end(item);
            }
        });
    }

    /**
     * 选择分类
     * @param event
     */
    public static void getBookmarkSort(OnIntListener event) {
        List<BookmarkSortSql> list = LitePal.findAll(BookmarkSortSql.class);
        // With no categories, the default id 0 is returned at once and no dialog is shown.
        if( list.size() == 0 ) {
            event.i(0);
        } else {
            List<IListItem> its = new ArrayList<>();
            // Id 0 is the uncategorised bookmark entry, so each picker index maps to an id. With
            // categories 3 and 7 the list is [0, 3, 7], and choosing the third entry reports 7.
            its.add(new IListItem(0,"书签"));
            for (BookmarkSortSql sortSql:list) {
                its.add(new IListItem(sortSql.getId(),sortSql.getName()));
            }
            DiaTools.redio2(App.getCtx(),"选择分类",its,i -> event.i(its.get(i).id));
        }
    }

    /**
     * 读取书签记录
     * @param type
     * @return
     */
    public static List<ItemList> getBookmarkRecord(int type,int len) {
        List<ItemList> list = new ArrayList<>();
        // Newest rows come first, and a type of -1 skips the filter so all types are returned.
        FluentQuery fluentQuery = LitePal.order("time desc");
        if( type != -1 ) {
            fluentQuery.where("type=?", Integer.toString(type));
        }
        List<BookmarkSql> l = fluentQuery.find(BookmarkSql.class);
        for (int i = 0; i < l.size(); i++) {
            list.add(new ItemList(l.get(i).getId(), l.get(i).getName()));
            // The loop stops after len rows; for example, len 5 breaks at i 4. A len of 0 or less
            // never matches, so every row is returned.
            if( i == len-1 ) break;
        }
        return list;
    }

    /**
     * 读取历史记录列表
     * @param type
     * @param len 读取前多少记录
     * @return
     */
    public static List<ItemList> getHistoryRecord(int type, int len) {
        List<ItemList> list = new ArrayList<>();
        FluentQuery fluentQuery = LitePal.order("time desc");
        if( type != -1 ) {
            fluentQuery.where("type=?", Integer.toString(type));
        }
        List<HistorySql> l = fluentQuery.find(HistorySql.class);
        for (int i = 0; i < l.size(); i++) {
            list.add(new ItemList(l.get(i).getId(), l.get(i).getName()));
            if( i == len-1 ) break;
        }
        return list;
    }

    public static void addHistory(WebPage page) {
        String title = page.getTitle();
        String url = page.getUrl();
        // Looks for an earlier visit with the same URL and title, so a revisit refreshes that
        // row's time instead of adding a duplicate row.
        HistorySql sql =  LitePal.where("url=? and name=?",url,title)
                .findFirst(HistorySql.class);
        if( sql == null ) sql = new HistorySql();
        sql.setName(title);
        sql.setType(2);
        sql.setUrl(url);
        sql.setTime(System.currentTimeMillis());
        sql.save();
    }

    /**
     * Receives the bookmark row after it has been saved.
     */
    public interface OnAddCollectionEvent{
        public void end(BookmarkSql sql);
    }

}
