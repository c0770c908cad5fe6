/*
 * Opens saved bookmark and history rows and creates new ones, storing them through LitePal as
 * BookmarkSql and HistorySql. openBookmark and openHistory load a row by id and dispatch on its
 * type. Type 2 loads the stored url, while types 5, 8, 10 and 11 pass the row's value or value id
 * to a matching opener; the JSON values are parsed by Gson in the private helpers. Adding a web
 * bookmark runs two dialogs in turn: title and address input, then the category choice from
 * getBookmarkSort. After both, the row is saved and handed to the caller's callback.
 */
package cn.nr19.mbrowser.ui.diapage.record;

import android.content.Context;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.browser.widget.listener.OnIntListener;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.fun.read.read2.Read2Host;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BookmarkSortSql;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

public class RecordUtils {

    /**
     * 打开书签项目
     */
    public static void openBookmark(int id) {
        // A missing id gives null here, so the user sees a message instead of a crash.
        BookmarkSql sql = LitePal.find(BookmarkSql.class,id);
        if (sql == null) {
            M.echo2("哎呀，数据弄丢了");
            return;
        }
        // A type that matches no case opens nothing. Type 2 is the type addBookmark and
        // addWebRecord write for web pages.
        switch (sql.getType()) {
            case 2:
                MFn.loadUrl(sql.getUrl(),false);
                break;
            case 8:
                openVideo(sql.getValue());
                break;
            case 5:
                QUtils.open(sql.getValueId());
                break;
            case 10:
                openRead2(sql.getValue());
                break;
            case 11:
                openRead1(sql.getValue());
                break;
        }
    }

    public static void openHistory(int id) {
        HistorySql sql = LitePal.find(HistorySql.class,id);
        if (sql == null) {
            M.echo2("哎呀，数据弄丢了");
            return;
        }
        switch (sql.getType()) {
            case 2:
                MFn.loadUrl(sql.getUrl(),false);
                break;
            case 8:
                openVideo(sql.getValue());
                break;
            case 5:
                QUtils.open(sql.getValueId());
                break;
            case 11:
                openRead1(sql.getValue());
                break;
            case 10:
                openRead2(sql.getValue());
                break;
        }
    }

    /**
     * value is the record's JSON. A null parse or an entry without host shows a message; otherwise
     * the video page opens from host alone, and curSort and curItem are not read here.
     */
    private static void openVideo(String value) {
        VideoRecordItem item = new Gson().fromJson(value,VideoRecordItem.class);
        if (item == null || item.host == null) {
            M.echo("项目为空");
            return;
        }
        PageUtils.load_video(item.host,false);
    }

    private static void openRead1(String value) {
        Read1HostItem item = new Gson().fromJson(value,Read1HostItem.class);
        if (item == null) {
            M.echo("项目为空");
            return;
        }
        PageUtils.load_novelread(item,false);
    }

    private static void openRead2(String value) {
        Read2Host host = new Gson().fromJson(value, Read2Host.class);
        if (host == null) {
            M.echo("项目为空");
            return;
        }
        PageUtils.load_readm(host,false);
    }

    /**
     * 添加web记录到书签或历史
     */
    public static void addWebRecord(EWebPage page,boolean isHistory) {
        Context ctx         = page.getContext();
        String title        = page.getTitle();
        String url          = page.getUrl();
        if (isHistory) {
            // Looks for an earlier row with the same url and title, so a repeat visit refreshes
            // that row's time instead of adding a duplicate. A page whose title has changed gets a
            // new row.
            HistorySql h = LitePal.where("url=? and name=?",url,title).findFirst(HistorySql.class);
            if (h == null) {
                h = new HistorySql();
            }
            h.setName(title);
            h.setType(2);
            h.setUrl(url);
            h.setTime(System.currentTimeMillis());
            h.save();
        } else {
            addWebBookmark(ctx,title,url,null);
        }
    }

    /**
     * name and url prefill the dialog. event may be null; when set, it gets the saved row after
     * the category step finishes.
     */
    public static void addWebBookmark(Context ctx,String name,String url,OnAddCollectionEvent event) {
        // 创建输入框
        JenDia.input(ctx, "添加书签", "标题", "地址",name,url, "添加", "取消", (value, value2) -> {
            // 非空验证
            if (J.empty(value) || J.empty(value2)) {
                M.echo("标题及地址均不可空");
                return;
            }
            // The success message and the caller's event run only once addBookmark has saved the
            // row.
            addBookmark(value, value2, new OnAddCollectionEvent() {
                @Override
                public void end(BookmarkSql sql) {
                    if (sql != null) {
                        M.echo("添加成功");
                    }
                    if (event != null)
                        event.end(sql);
                }
            });
        });
    }

    private static void addBookmark(String name,String url,OnAddCollectionEvent event) {
        // The row is built inside the callback because the category id is known only when
        // getBookmarkSort answers, which may be at once or after a dialog.
        getBookmarkSort(new OnIntListener() {
            @Override
            public void i(int i) {
                BookmarkSql s = new BookmarkSql();
                s.setSort(i);
                s.setName(name);
                s.setType(2);
                s.setUrl(url);
                s.setTime(System.currentTimeMillis());
                s.save();
                if (event != null)
                    event.end(s);
            }
        });
    }

    /**
     * With no categories, event gets 0 at once. Otherwise a picker lists the default entry with id
     * 0 followed by each category, and the picked index maps back through list. With categories of
     * ids 3 and 7, list holds 0, 3, 7, and picking index 2 passes 7.
     */
    public static void getBookmarkSort(OnIntListener event) {
        // 获取书签分类
        List<BookmarkSortSql> sorts = LitePal.findAll(BookmarkSortSql.class);
        // 如果没有书签分类
        if (sorts.size() == 0) {
            event.i(0);
            return;
        }
        // 添加分类筛选（默认书签）
        List<ItemList> list = new ArrayList<>();
        list.add(new ItemList(0,"书签"));
        for (BookmarkSortSql sort:sorts) {
            list.add(new ItemList(sort.getId(),sort.getName()));
        }
        // 显示选择框，返回选择分类的值
        DiaTools.redio2(App.getCtx(), "选择分类", list, i -> event.i(list.get(i).id));
    }

    /**
     * 获取缩略的书签记录
     */
    public static List<ItemList> getBookmarkRecord(int type,int limit) {
        List<ItemList> list = new ArrayList<>();
        // Newest first. A type of -1 means no type filter; otherwise the filter is added to this
        // same query object.
        FluentQuery src = LitePal.order("time desc");
        if (type != -1)
            src.where("type=?",Integer.toString(type));
        List<BookmarkSql> books = src.find(BookmarkSql.class);
        // All matching rows are fetched, and the loop returns once limit items are added: with
        // limit 3 it returns when i is 2. A limit of 0 or below never equals i + 1, so every row
        // is returned.
        for (int i=0;i<books.size();i++) {
            list.add(new ItemList(books.get(i).getId(),books.get(i).getName()));
            if (i == limit - 1) {
                return list;
            }
        }
        return list;
    }

    /**
     * Works like getBookmarkRecord but over history rows, with the same rules for type -1 and
     * limit.
     */
    public static List<ItemList> getHistoryRecord(int type,int limit) {
        List<ItemList> list = new ArrayList<>();
        FluentQuery src = LitePal.order("time desc");
        if (type != -1)
            src.where("type=?",Integer.toString(type));
        List<HistorySql> historySqlList = src.find(HistorySql.class);
        for (int i=0;i<historySqlList.size();i++) {
            list.add(new ItemList(historySqlList.get(i).getId(),historySqlList.get(i).getName()));
            if (i == limit - 1) {
                return list;
            }
        }
        return list;
    }

    /**
     * Receives the bookmark row that addBookmark saved.
     */
    public interface OnAddCollectionEvent {
        void end(BookmarkSql sql);
    }
}
