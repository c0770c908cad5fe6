/*
 * Keeps the reader state, a Read2Host, saved as JSON in a history row and, when one exists, a
 * bookmark row. inin fills in the name and url from the source vars, looks up an existing bookmark
 * and saves once; reRecord is then called again on changes, pause and kill. Rows are matched by
 * type 10, the displayed name and the url, with a null url stored as an empty string.
 */
package cn.nr19.mbrowser.frame.function.read.read2.viewr;

import android.content.Context;
import android.text.Html;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Host;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import org.litepal.LitePal;

public class Read2Record extends Read2Ui {

    protected Read2Host nRecord;                 //阅读器记录，此记录将被保存到书签与历史记录中

    private BookmarkSql nBookmark;               //对应的书签

    private HistorySql nHistory;                 //历史记录

    public Read2Record(Context context) {
        super(context);
    }

    public void inin(Read2Host d) {
        nRecord = d;

        // An empty name or url is taken from the source host's vars; a name that is still null
        // falls back to ReadⅡ, while an empty one is kept.
        if ( J.empty(nRecord.name) && d.qnHost != null)
            nRecord.name = OItemUtils.getValue(d.qnHost.vars, "name");

        if(J.empty(nRecord.url) && d.qnHost != null )
            nRecord.url = OItemUtils.getValue(d.qnHost.vars,"url");

        if(nRecord.name == null )
            nRecord.name = "ReadⅡ";

        // The name is rendered as HTML, and this rendered text is what bookmark and history
        // lookups match on.
        mName.setText(Html.fromHtml(nRecord.name));

        getBookmark();
        reRecord();

        // The button adds a bookmark when none exists and removes it otherwise.
        mBookmark.setOnClickListener(v-> reBookmark(nBookmark == null ) );

    }

    protected void reRecord(){
        // History is found or created on the first save; the bookmark is written only when one
        // exists.
        if( nHistory == null )
            getHistory();

        if( nHistory != null ) {
            nHistory.setTime(System.currentTimeMillis());
            nHistory.setValue(new Gson().toJson(nRecord));
            nHistory.save();
        }

        if( nBookmark != null ){
            nBookmark.setTime(System.currentTimeMillis());
            nBookmark.setValue(new Gson().toJson(nRecord));
            nBookmark.save();
        }

        // The tint change is posted to the main handler: selected colour while bookmarked, text
        // colour otherwise.
        App.getHandler().post(()->{
            if( nBookmark != null ){
                UView.setTint(mBookmark,MColor.selectedName());
            }else {
                UView.setTint(mBookmark,MColor.text());
            }
        });

    }

    private void reBookmark(boolean isOpen) {
        if (isOpen) {
            if( nBookmark == null ){
                // A new bookmark has no stored row until reRecord below saves it with the record
                // JSON.
                nBookmark = new BookmarkSql();

                String url = nRecord.url == null ? "" : nRecord.url;

                nBookmark.setName(mName.getText().toString());
                nBookmark.setUrl(url);
                nBookmark.setType(10);
            }

        } else {
            if (nBookmark != null) {
                nBookmark.delete();
                nBookmark = null;
            }
        }

        reRecord();
    }

    private void getBookmark() {
        String name = mName.getText().toString();
        String url = nRecord.url == null ? "" : nRecord.url;

        nBookmark = LitePal.where("type=? and name=? and url=?"
                , UText.to(10)
                , name
                , url)
                .findFirst(BookmarkSql.class);
    }

    private void getHistory() {
        if (nHistory == null) {
            String name = mName.getText().toString();
            String url = nRecord.url == null ? "" : nRecord.url;

            nHistory = LitePal.where("type=? and name=? and url=?"
                    , UText.to(10)
                    , name
                    , url)
                    .findFirst(HistorySql.class);

            // With no matching row, a new one is built, and the save in reRecord stores it.
            if (nHistory == null) {
                nHistory = new HistorySql();

                nHistory.setName(name);
                nHistory.setUrl(url);
                nHistory.setType(10);

            }
        }
    }

    public void kill() {
        reRecord();
    }

    public void pause() {
        reRecord();
    }
}
