/*
 * Keeps a book's reading record in the database as a history row and, optionally, a bookmark row.
 * Both rows hold nRecord serialised to JSON with Gson. inin must supply the Read1HostItem before
 * onActivityCreated runs. That method looks up existing rows, writes the record, tints the
 * bookmark button, fills the variable manager and calls load. Both rows are written again on every
 * onPause and onDestroyView, so the stored JSON follows the latest state of nRecord.
 */
package cn.nr19.mbrowser.frame.function.read.read1;

import android.os.Bundle;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.e2script.varsiable.E2VariableManager;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.function.read.read1.data.Read1HostItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供记录功能
 */
public abstract class Read1Record extends Read1Frame {

    /**
     * Null when the book is not bookmarked. This null check drives both the bookmark toggle and
     * its tint.
     */
    protected BookmarkSql nBookmark;
    protected Read1HostItem nRecord;
    protected HistorySql nHistory;
    protected E2VariableManager nVarManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        App.log("meneu==null",mMenu==null,mMenu.getBookmark()==null);
        //书签
        mMenu.getBookmark().setOnClickListener(view -> {
            reBookmark(nBookmark==null);
        });

        // The default name is set before getRecord, because the lookup and any new row use
        // nRecord.name. getRecord runs before reRecord so that rows already found are updated
        // rather than duplicated.
        if(nRecord.name==null) nRecord.name = "未命名";
        //搜索记录
        getRecord();
        //更新记录
        reRecord();
        //书签列表状态
        reAddBookmarkState();

        nVarManager = new E2VariableManager();
        // The manager holds the record url under "url", plus every name and value pair from the
        // host's vars when they exist.
        nVarManager.addUnVariable("url",nRecord.url);
        if(nRecord.qnHost!=null && nRecord.qnHost.vars!=null){
            for (OItem item : nRecord.qnHost.vars){
                nVarManager.addUnVariable(item.a,item.v);
            }
        }

        load();

        mMenu.setTitle(nRecord.name);
        nPageItem.name = nRecord.name;
    }

    public void inin(Read1HostItem item){
        nRecord = item;
    }

    protected void reRecord(){
        Gson gson = new Gson();
        String json = gson.toJson(nRecord);
        long nTime = System.currentTimeMillis();
        // reHistory creates an unsaved history row only when none was found. Both rows are given
        // the same timestamp.
        if(nHistory==null){
            reHistory();
        }
        nHistory.setValue(json);
        nHistory.setTime(nTime);
        nHistory.save();
        if(nBookmark!=null) {
            nBookmark.setValue(json);
            nBookmark.setTime(nTime);
            nBookmark.save();
        }
    }

    protected void reHistory(){
        if(nHistory == null){
            nHistory = new HistorySql();
            nHistory.setName(nRecord.name);
            nHistory.setUrl(nRecord.url);
            nHistory.setType(11);
            nHistory.imgUrl = nRecord.imgUrl;
        }
    }

    protected void getRecord(){
        // Builds LitePal's condition array, with the clause first and its arguments after.
        // Example: name "A" and url null give {"type=? and name=?", "11", "A"}. A null name or url
        // is left out of the match rather than compared.
        StringBuilder sql = new StringBuilder("type=?");
        List<String> args = new ArrayList<>();
        args.add(UText.to(11));
        if(nRecord.name!=null){
            sql.append(" and name=?");
            args.add(nRecord.name);
        }
        if(nRecord.url!=null){
            sql.append(" and url=?");
            args.add(nRecord.url);
        }
        args.add(0, sql.toString());
        FluentQuery fluentQuery = LitePal.where(args.toArray(new String[0]));

        // The same conditions search both tables.
        nHistory = fluentQuery.findFirst(HistorySql.class);

        nBookmark = fluentQuery.findFirst(BookmarkSql.class);
    }

    protected void reBookmark(boolean a){
        // A new bookmark exists only in memory here. It is written by the next reRecord, at the
        // latest on onPause.
        if(a && nBookmark==null){
            nBookmark = new BookmarkSql();
            nBookmark.setType(11);
            nBookmark.setName(nRecord.name);
            nBookmark.setUrl(nRecord.url);
            nBookmark.imgUrl = nRecord.imgUrl;
        }else if(!a){
            if(nBookmark!=null) {
                nBookmark.delete();
                nBookmark = null;
            }
        }
        reAddBookmarkState();
    }

    protected void reAddBookmarkState(){
        // Posted to the app handler, so the tint reflects nBookmark as it is when the post runs.
        App.getHandler().post(() -> {
            if(nBookmark!=null) {
                UView.setTint(mMenu.getBookmark(), MColor.selectedName());
            }else {
                UView.setTint(mMenu.getBookmark(), MColor.name());
            }
        });
    }

    @Override
    public void addBookmark() {
        reBookmark(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        reRecord();
    }

    @Override
    public void onDestroyView() {
        reRecord();
        super.onDestroyView();
    }
}
