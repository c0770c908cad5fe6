/*
 * Persists the reader record (Read1HostItem) as JSON into a history row and, when bookmarked, a
 * bookmark row, both of type 11. onStart looks up existing rows by type, name and url, saves, sets
 * the bookmark tint, then calls load and sets the title. reRecord runs again on chapter changes,
 * pause and kill, so the latest position is kept.
 */
package cn.nr19.mbrowser.fun.read.read1;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/*
    记录
 */
abstract
public class Read1Record extends Read1Ui{

    //记录
    protected Read1HostItem nRecord;

    /**
     * Null until getRecord finds a matching row or reHistory creates one.
     */
    protected HistorySql nHistory;

    //是否添加书签
    protected BookmarkSql nBookmark;

    public Read1Record(@NonNull MainActivity activity, Read1HostItem newRecord) {
        super(activity);
        nRecord = newRecord;
    }

    @Override
    protected void onStart() {
        super.onStart();

        mBtBookmark.setOnClickListener(v->{
            reBookmark(nBookmark == null);
        });

        // The default name is set before getRecord because the name is part of the lookup
        // condition.
        if(nRecord.name == null)nRecord.name = "未命名";

        getRecord();

        reRecord();

        reAddBookmarkState();

        load();

        mTitle.setText(nRecord.name);

        nPageInfo.name = nRecord.name;
    }

    protected void reRecord(){
        String json = new Gson().toJson(nRecord);
        long time = System.currentTimeMillis();

        // The history row is created on first save. Both rows receive the same JSON and timestamp.
        if(nHistory == null)reHistory();
        nHistory.setValue(json);
        nHistory.setTime(time);
        nHistory.save();

        if(nBookmark != null){
            nBookmark.setValue(json);
            nBookmark.setTime(time);
            nBookmark.save();
        }
    }

    protected void reHistory(){
        if(nHistory == null){
            nHistory = new HistorySql();
            nHistory.setName(nRecord .name);
            nHistory.setUrl(nRecord .url);
            nHistory.setType(11);
            nHistory.imgUrl = nRecord .imgUrl;
        }
    }

    protected void getRecord(){
        // The condition string goes first in the where arguments, followed by its values. Name and
        // url clauses are added only when non-null: with both set this gives "type=? and name=?
        // and url=?" with "11", name, url.
        String type = UText.to(11);
        String cond = "type=?";
        List<String> args = new ArrayList<>();
        args.add(type);
        if(nRecord .name != null){cond += " and name=?"; args.add(nRecord .name);}
        if(nRecord .url != null){cond += " and url=?"; args.add(nRecord .url);}
        args.add(0, cond);
        FluentQuery lp = LitePal.where(args.toArray(new String[0]));

        M.log("getType", type);
        nHistory = lp.findFirst(HistorySql.class);
        nBookmark = lp.findFirst(BookmarkSql.class);
    }

    /**
     * Adding only creates the bookmark object, which is first saved by the next reRecord. Removing
     * deletes the row and clears the field. Either way the tint is refreshed.
     */
    protected void reBookmark(boolean isAdd){
        if(isAdd){
            if(nBookmark == null){
                nBookmark = new BookmarkSql();
                nBookmark.setType(11);
                nBookmark.setName(nRecord.name);
                nBookmark.setUrl(nRecord.url);
                nBookmark.imgUrl = nRecord .imgUrl;

            }
        }else {
            if(nBookmark != null){
                nBookmark.delete();
                nBookmark = null;
            }
        }

        reAddBookmarkState();
    }

    protected void reAddBookmarkState(){
        // The tint change is posted through MyApp.handler rather than applied inline.
        MyApp.handler.post(()->{
            if(nBookmark != null){
                UView.setTint(mBtBookmark,MColor.selectedName());
            }else{
                UView.setTint(mBtBookmark,MColor.name());
            }
        });
    }

    @Override
    public void addBookmark() {
        super.addBookmark();
        reBookmark(true);
    }

    /**
     * Pausing and killing only save the record.
     */
    @Override
    public void pause() {
        reRecord();
    }
    @Override
    public void kill() {
        reRecord();
    }

}
