/*
 * Lists search history as tags below the input and manages the SearchHistorySql rows behind them.
 * Loading runs on a background thread stored in mLoadThread. Each load replaces that field, and
 * every result posted back through MyApp.handler is dropped unless its thread is still the current
 * one, so only the newest load fills the list. Blank input shows the most recent records plus the
 * clipboard text, and other input shows records that start with it. add saves a search and
 * replaces any record with the same text.
 */
package cn.nr19.mbrowser.ui.main.search.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.TagListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.SearchHistorySql;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.AUSystem;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class SearchHistoryView extends FrameLayout {

    public SearchHistoryView(@NonNull Context context) {
        super(context);
        init();
    }

    public SearchHistoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private View mRoot;
    private TagListView mTabList;
    private Thread mLoadThread;

    public TagListView getTabList() {
        return mTabList;
    }

    public void init() {
        mRoot = View.inflate(getContext(), R.layout.input_search_history,this);
        mTabList = mRoot.findViewById(R.id.tab);
        mTabList.inin(R.layout.input_search_history_keyword);
        //点击清空
        mRoot.findViewById(R.id.clear).setOnClickListener(v->
            JenDia.text(getContext(),"清除所有记录",(i, di)->{
                // Only the first dialog choice clears: every row is deleted and the list is
                // emptied.
                if (i == 0) {
                    LitePal.deleteAll(SearchHistorySql.class);
                    mTabList.clear();
                }
            }));
        // The first load runs the no-argument ininData off the UI thread; mLoadThread is set
        // before start, so its owner check passes.
        mLoadThread = new Thread(this::ininData);
        mLoadThread.start();
    }

    public void ininData(String value) {
        // The list is emptied at once, and the new thread replaces mLoadThread, so posts from any
        // older load are ignored.
        mTabList.clear();
        mLoadThread = new Thread(()->{
            final Thread owner = Thread.currentThread();
            //空，显示历史记录
            if (J.empty(value.trim())) {
                ininData();
                MyApp.handler.post(()->{
                    if (owner != mLoadThread) return;
                    // The clear button shows only when the list has items.
                    if (mTabList.getList().size() == 0) {
                        mRoot.findViewById(R.id.clear).setVisibility(GONE);
                    } else {
                        mRoot.findViewById(R.id.clear).setVisibility(VISIBLE);
                    }
                });
                return;
            }
            int size = 0;
            for (SearchHistorySql sql:
            LitePal.findAll(SearchHistorySql.class) ) {
                // Case-sensitive prefix match on the untrimmed text: for "ca", rows "cat" and
                // "car" match, while "c" is skipped as too short.
                if ( sql.value.length() < value.length())
                    continue;
                if ( sql.value.substring(0,value.length()).equals(value)) {
                    size++;
                    MyApp.handler.post(()->{
                        if (owner != mLoadThread) return;
                        mTabList.addItem(new ItemList(sql.getId(),sql.value));
                    });
                    // The check comes after the increment, so at most 11 matches are posted.
                    if ( size > 10 )
                        break;
                }
            }
            MyApp.handler.post(()->{
                if (owner != mLoadThread) return;
                if (mTabList.getList().size() == 0) {
                    mRoot.findViewById(R.id.clear).setVisibility(GONE);
                } else {
                    mRoot.findViewById(R.id.clear).setVisibility(VISIBLE);
                }
            });
        });
        mLoadThread.start();
    }

    private void ininData() {
        // Runs on the loading thread; owner is compared with mLoadThread on the UI thread before
        // anything is added.
        final Thread owner = Thread.currentThread();
        final List<ItemList> history = getHistory();
        MyApp.handler.post(()->{
            if (owner != mLoadThread) return;
            for (ItemList it: history) {
                mTabList.addItem(it);
            }
            // Clipboard text is added last with id -1, which InputView's long-click delete never
            // removes from the database.
            String cpStr = AUSystem.getCopyText(getContext());
            if (!J.empty(cpStr)) {
                mTabList.addItem(new ItemList(-1,cpStr));
            }
            if (mTabList.getList().size() == 0) {
                mRoot.findViewById(R.id.clear).setVisibility(GONE);
            } else {
                mRoot.findViewById(R.id.clear).setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Reads rows newest first and inserts each at the front, so the result runs from oldest to
     * newest; the size check before each insert allows 11 items, so with ids 1 to 20 it returns
     * ids 10 to 20.
     */
    public List<ItemList> getHistory() {
        List<ItemList> tmpList = new ArrayList<>();
        for (SearchHistorySql sql :
        LitePal.order("id desc").find(SearchHistorySql.class)) {
            if (tmpList.size()>10)
                break;
            tmpList.add(0,new ItemList(sql.getId(),sql.value));
        }
        return tmpList;
    }

    public void add(int id,String value) {
        // Every row with the same text is deleted before saving, so a repeated search keeps one
        // record with the new engine id; the new tag is built from the text alone.
        for (SearchHistorySql sql:
             LitePal.where("value=?",value).find(SearchHistorySql.class)
        ) {
            sql.delete();
        }
        SearchHistorySql searchHistorySql = new SearchHistorySql();
        searchHistorySql.value = value;
        searchHistorySql.searchEngineId = id;
        searchHistorySql.save();
        getTabList().addItem(new ItemList(value));
    }
}
