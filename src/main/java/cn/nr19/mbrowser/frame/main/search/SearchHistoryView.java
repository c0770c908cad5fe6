/*
 * Shows saved search history as tags: for empty input it shows the newest records plus the
 * clipboard text, and for other input it shows records containing the input. Filtered queries run
 * on a background thread and post each row to the main handler. A version counter makes results
 * from superseded queries drop out instead of mixing into the current list. add() saves a search,
 * or updates the timestamp of an identical one, for the fragment's send().
 */
package cn.nr19.mbrowser.frame.main.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.SearchHistorySql;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.USystem;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class SearchHistoryView extends FrameLayout {

    private TagListView mTabList;
    private View mClearButton;

    private View mRoot;

    /**
     * Incremented by every ininData(String) call; queued posts carry the value they started with
     * and do nothing once it has moved on.
     */
    private int mQueryVersion;

    public SearchHistoryView(Context context) {
        super(context);
        init();
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public TagListView getTabList() {
        return mTabList;
    }

    public void init() {
        mRoot = View.inflate(getContext(), R.layout.main_search_history,this);
        mTabList  = mRoot.findViewById(R.id.main_search_history_tablist);
        mTabList.inin(R.layout.main_search_history_item);
        mClearButton = findViewById(R.id.clearButton);
        mClearButton.setOnClickListener(view -> {
            DiaTools.text(getContext(),"清除所有记录",(i, di) -> {
                // Only choice 0 deletes every history row and empties the tags.
                if (i == 0) {
                    LitePal.deleteAll(SearchHistorySql.class);
                    mTabList.clear();
                }
            });
        });
    }

    /**
     * 自定义搜索
     */
    public void ininData(String keyword) {
        // The list is cleared at once, even for whitespace-only input, which takes the default
        // branch because of trim().
        mTabList.clear();
        final int version = ++mQueryVersion;
        if (J.empty(keyword.trim())) {
            ininData();
        }else {
            new Thread(() -> {
                //模糊查询记录
                List<SearchHistorySql> list = LitePal.where("value like ?", "%"+keyword+"%").limit(20).find(SearchHistorySql.class);
                for (SearchHistorySql sql : list) {
                    App.getHandler().post(() -> {
                        if (version != mQueryVersion) return;
                        mTabList.add(new IListItem(sql.getId(),sql.value));
                    });
                }
                // Posted after all the row posts on the same handler, so the button state reflects
                // the rows already added.
                App.getHandler().post(() -> {
                    if (version != mQueryVersion) return;
                    if (mTabList.getList().size() == 0) {
                        mClearButton.setVisibility(GONE);
                    }else {
                        mClearButton.setVisibility(VISIBLE);
                    }
                });
            }).start();
        }

    }

    /**
     * 默认搜索
     */
    private void ininData() {
        //加入历史记录
        List<IListItem> history = getHistory();
        for (IListItem l : history) {
            mTabList.add(l);
        }

        //加入粘贴板内容
        if (MSetupUtils.get(MSetupNames.search显示粘贴板内容,true)) {
            // The clipboard read is posted, so its tag (id -1) appears after the history tags that
            // were added synchronously.
            App.getHandler().post(() -> {
                String copyText = USystem.getCopyText(getContext());
                if (!J.empty(copyText)) {
                    mTabList.add(new IListItem(-1,copyText));
                }
            });

        }
        // The clipboard text alone leaves nothing worth clearing, so the button is hidden unless
        // a history record exists.
        if (history.isEmpty()) {
            mClearButton.setVisibility(GONE);
        } else {
            mClearButton.setVisibility(VISIBLE);
        }
    }

    private List<IListItem> getHistory() {
        List<IListItem> list = new ArrayList<>();
        // Takes the 20 newest rows; inserting each at index 0 reverses them, so rows with times 3,
        // 2, 1 come out as 1, 2, 3, with the newest last.
        List<SearchHistorySql> all = LitePal.order("time desc")
                .limit(20)
                .find(SearchHistorySql.class);
        for (SearchHistorySql a : all) {
            if (list.size() > 20) break;
            list.add(0,new IListItem(a.getId(),a.value));
        }
        return list;
    }

    public void add(int engineId,String value) {
        SearchHistorySql sql = LitePal.where("value=?", value).findFirst(SearchHistorySql.class);
        // A repeated value keeps its row and engine id and only gets a new time, so it is not
        // added to the visible tags again.
        if (sql!=null) {
            sql.time = System.currentTimeMillis();
            sql.save();
        }else {
            SearchHistorySql s = new SearchHistorySql();
            s.value = value;
            s.time = System.currentTimeMillis();
            s.searchEngineId = engineId;
            s.save();
            getTabList().add(new IListItem(value));
        }
    }
}
