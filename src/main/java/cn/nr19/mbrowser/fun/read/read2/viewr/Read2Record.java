/*
 * Keeps a history row, and optionally a bookmark row, in sync with the reader's state by storing
 * Read2Host serialized to JSON. Both rows are looked up by type 10, the displayed title and the
 * URL, with an empty URL standing in for null. inin must run first, since it sets nRecord and the
 * title that the lookups read. After that, every call to reRecord updates the time and JSON of
 * both rows and retints the bookmark button.
 */
package cn.nr19.mbrowser.fun.read.read2.viewr;

import android.content.Context;
import android.text.Html;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.qz.core.item.OItemUtils;
import cn.nr19.mbrowser.fun.read.read2.Read2Host;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import org.litepal.LitePal;

public class Read2Record extends Read2Ui{

    /**
     * Null while the book is not bookmarked; the button's tint and its toggle both follow this
     * null check.
     */
    private BookmarkSql nBookmark;
    /**
     * Loaded or created on the first reRecord, and reused for every later save.
     */
    private HistorySql nHistory;


    protected Read2Host nRecord;

    public Read2Record(@NonNull Context context) {
        super(context);
    }

    public void inin(Read2Host record) {

        nRecord = record;
        // Missing name or URL fall back to the host's "name" and "url" vars when a host is given.
        if (J.empty(record.name) && record.qnHost != null) {
            record.name = OItemUtils.getValue(record.qnHost.vars, "name");
        }
        if (J.empty(record.url) && record.qnHost != null) {
            record.url = OItemUtils.getValue(record.qnHost.vars, "url");
        }

        if(record.name == null)
            record.name = "Read\u2161";

        // The title may hold HTML; lookups and new rows use the rendered plain text, not
        // record.name.
        mName.setText(Html.fromHtml(record.name));
        // 初始化 记录和书签
        getBookmark();
        // The first save creates or touches the history row as soon as the book opens.
        reRecord();

        mBookmark.setOnClickListener(v -> {
            reBookmark(nBookmark == null);
        });

    }

    /**
     * Called on every position or order change as well as on pause and kill; each call writes both
     * rows.
     */
    protected void reRecord(){
        if( nHistory == null) {
            getHistory();
        }
        if(nHistory != null){
            nHistory.setTime(System.currentTimeMillis());
            nHistory.setValue(new Gson().toJson(nRecord));
            nHistory.save();
        }
        // 如果书签已被记录 以对应的内容修改书签
        if(nBookmark != null){
            nBookmark.setTime(System.currentTimeMillis());
            nBookmark.setValue(new Gson().toJson(nRecord));
            nBookmark.save();
        }
        // Posted to the main handler because Read2Qn also reaches this through skip.
        MyApp.handler.post(() -> {
            if(nBookmark != null){
                UView.setTint(mBookmark, MColor.selectedName());
            }else {
                UView.setTint(mBookmark,MColor.text());
            }
        });

    }

    private void reBookmark(boolean b) {
        if(b){
            if(nBookmark == null){
                // The new bookmark is only built here; the reRecord below is what first saves it.
                nBookmark = new BookmarkSql();
                String url = nRecord.url;
                if(url == null) url = "";
                nBookmark.setName(mName.getText().toString());
                nBookmark.setUrl(url);
                nBookmark.setType(10);
            }
        }else {
            if( nBookmark != null){
                nBookmark.delete();
                nBookmark = null;
            }
        }
        reRecord();
    }

    /**
     * Matches an existing bookmark by the same key as history, so a renamed title is not found.
     */
    private void getBookmark() {
        String title = mName.getText().toString();
        String url = nRecord.url;
        if(url == null) url = "";
        nBookmark = LitePal
                .where("type=? and name=? and url=?", UText.to(10),title,url)
                .findFirst(BookmarkSql.class);
    }

    private void getHistory(){
        if(nHistory == null){
            // 检查是否已有记录
            String title = mName.getText().toString();
            String url = nRecord.url;
            if(url == null) url = "";
            nHistory = LitePal
                    .where("type=? and name=? and url=?", UText.to(10),title,url)
                    .findFirst(HistorySql.class);
            // 若没有记录 新建一条
            if(nHistory == null){
                // A new row is not written here; the caller, reRecord, saves it.
                nHistory = new HistorySql();
                nHistory.setName(title);
                nHistory.setUrl(url);
                nHistory.setType(10);
            }
        }
    }

    public void kill(){
        reRecord();
    }

    public void pause() {
        reRecord();
    }

}
