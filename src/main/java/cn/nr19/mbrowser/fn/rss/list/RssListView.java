/*
 * Pages stored RSS entries for a set of feed ids out of LitePal, 30 at a time and newest first.
 * inin must run first to wire the adapter, clicks and load-more. load(int...) sets the ids and
 * restarts at page 1. The private load() queries on a background thread and merges on the UI
 * thread, and onRefresh fetches new data before reloading. State changes go to the callback given
 * to inin.
 */
package cn.nr19.mbrowser.fn.rss.list;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.fn.rss.RssUtils;
import cn.nr19.mbrowser.fn.rss.item.RssListItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.tread.TReadPage;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.event.OnStateCallback;
import cn.nr19.u.utils.J;
import cn.wellalix.widget.listview.utils.ILinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class RssListView extends RecyclerView {

    /**
     * 1-based page to query next; it is set to -1 once a short page marks the end.
     */
    private int curPage = 0;

    public int[] nItems;

    private List<RssListItem> nList;

    private LoadingView mLoadView;

    private RssListAdapter nAdapter;

    private OnStateCallback nStateCallback;

    public RssListView(Context context) {
        super(context);
    }


    /**
     * Must run before load or onRefresh, which use the callback, list and adapter set here.
     */
    public void inin(OnStateCallback callback) {
        nStateCallback = callback;
        mLoadView = new LoadingView(getContext());
        mLoadView.setTips("Loading...");
        setLayoutManager(new ILinearLayoutManager(getContext()));

        nList = new ArrayList<>();
        nAdapter = new RssListAdapter(nList);
        setAdapter(nAdapter);
        nAdapter.setEmptyView(mLoadView);

        nAdapter.setOnItemClickListener((adapter, view, position) -> {
            RssListItem item = nList.get(position);
            // Entries with stored text open in the in-app reader; others load their URL.
            if (!J.empty(item.text)) {
                Manager.load(TReadPage.newItem(item));
            } else {
                Manager.load(item.url);
            }
        });

        nAdapter.setOnLoadMoreListener(() -> {
            curPage += 1;
            load();
        }, this);

    }

    /**
     * Replaces the feed filter, empties the list at once and reloads from page 1.
     */
    public void load(int ...item) {
        if (nList == null) return;
        this.nItems = item;
        nList.clear();
        nAdapter.notifyDataSetChanged();
        curPage = 1;
        load();
    }

    private void load() {
        nStateCallback.stateChange(OnStateCallback.STATE_LOADING);
        int page = curPage;
        App.thread(() -> {
            StringBuilder where = new StringBuilder();
            for (int rss : nItems) {
                // Ids are joined with " or ", so ids 3 and 7 give "rssId=3 or rssId=7".
                if (where.length() > 1) where.append(" or ");
                where.append("rssId=").append(rss);
            }
            // Page 2 reads rows 30 to 59, since offset is (2-1)*30 = 30.
            List<RssListItem> list = LitePal.where(where.toString())
                    .order("time desc")
                    .limit(30).offset((page - 1) * 30)
                    .find(RssListItem.class);
            // The first load and a refresh's load can overlap: each reads the page it was asked
            // for (curPage may have moved on), and the list shown changes only on the UI thread,
            // where a first page takes the place of what is listed.
            App.uiThread(()->{
                if (nList == null || nAdapter == null) return;
                if (page == 1) nList.clear();
                nList.addAll(list);
                // Fewer than 30 rows means no further page, so load-more is ended.
                if (list.size()<30) {
                    curPage = -1;
                    nAdapter.loadMoreEnd();
                } else {
                    nAdapter.loadMoreComplete();
                    nAdapter.setEnableLoadMore(true);
                }
                nAdapter.notifyDataSetChanged();
                nStateCallback.stateChange(OnStateCallback.STATE_COMPLETE);
            });
        });

    }


    public void onRefresh() {
        nStateCallback.stateChange(OnStateCallback.STATE_LOADING);
        // New entries for the current ids are fetched first; the list reload runs in the
        // completion callback.
        RssUtils.loadNewData(3, r->{
            load(nItems);
        }, nItems);
    }

    /**
     * After this, load(int...) returns at once because nList is null, and pending UI-thread merges
     * return early.
     */
    public void onKill() {
        nList.clear();
        nList = null;
        removeAllViews();
        mLoadView = null;
        setAdapter(null);
        nAdapter = null;
    }

}
