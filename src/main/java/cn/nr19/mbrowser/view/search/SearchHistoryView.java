/*
 * Tag list of past searches stored as SearchHistorySql rows. With no keyword it shows up to the 20
 * newest entries, oldest first, followed by the clipboard text. With a keyword it loads up to 20
 * matching rows on a background thread and posts them to the UI. nQueryVersion ties each post to
 * the call that made it, so an older, slower query cannot add rows after a newer one. add records
 * a search by refreshing the time of an existing row or inserting a new one.
 */
package cn.nr19.mbrowser.view.search;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.SearchHistorySql;
import cn.nr19.u.DiaTools;
import cn.nr19.u.colorui.ColorUiInterface;
import cn.nr19.u.utils.J;
import cn.nr19.u.USystem;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.tag.TagListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class SearchHistoryView extends FrameLayout implements ColorUiInterface {

    private View mRoot;
    private TagListView mTabList;
    private View mClearButton;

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

    public void init(){
        mRoot = inflate(getContext(), R.layout.main_search_history,this);
        mTabList = mRoot.findViewById(R.id.main_search_history_tablist);
        mTabList.inin(R.layout.main_search_history_item);
        mClearButton = findViewById(R.id.clearButton);
        mClearButton.setOnClickListener(v -> {
            DiaTools.text(getContext(),"清除所有记录", (which, dialog) -> {
                // Every stored row is deleted only when which is 0.
                if(which == 0){
                    LitePal.deleteAll(SearchHistorySql.class);
                    mTabList.clear();
                }
            });
        });
    }


    private String nKeyword;
    private int nQueryVersion;

    public void ininData(String keyword) {
        this.nKeyword = keyword;
        mTabList.clear();
        // The counter moves before the empty check, so even an empty keyword invalidates rows
        // still queued from an earlier query.
        final int version = ++nQueryVersion;
        if(J.empty2(keyword)){
            ininData();
            return;
        }
        new Thread(() -> {
            String t = keyword;
            // Substring match with LIKE, capped at 20 rows; % or _ in the keyword act as SQL
            // wildcards.
            List<SearchHistorySql> list = LitePal.where("value like ?","%"+t+"%").limit(20).find(SearchHistorySql.class);
            for(SearchHistorySql item : list){
                App.uiThread(() -> { if(version == nQueryVersion) mTabList.add(new IListItem(item.getId(),item.value)); });
            }
            // Posted after the row posts, so it runs once they have been added and sets the clear
            // button from the final count.
            App.uiThread(() -> {
                if(version != nQueryVersion) return;
                if(mTabList.getList().size() == 0 ) mClearButton.setVisibility(GONE);
                else mClearButton.setVisibility(VISIBLE);
            });
        }).start();
    }

    private void ininData(){
        mTabList.clear();
        List<IListItem> list = getHistory();
        for(IListItem item:list){
            mTabList.add(item);
        }
        if(MSetupUtils.get(MSetupNames.search显示粘贴板内容,true)){
            String s = USystem.getCopyText(getContext());
            if(!J.empty(s)){
                // The clipboard row gets id -1, so the delete path in SearchFt skips the database.
                mTabList.add(new IListItem(-1,s));
            }
        }
        // No history row means there is nothing to clear (at most the clipboard row), so no clear
        // button.
        if(list.isEmpty()) mClearButton.setVisibility(GONE);
        else mClearButton.setVisibility(VISIBLE);
    }

    private List<IListItem> getHistory(){
        List<IListItem> list = new ArrayList<>();
        List<SearchHistorySql> shislist = LitePal.order("time desc").limit(20).find(SearchHistorySql.class);
        for( SearchHistorySql item : shislist ){
            if(list.size() > 20) break;
            // Rows come newest first and each one goes to index 0. So times 30, 20 and 10 end up
            // as 10, 20, 30, and the newest tag is last.
            list.add(0,new IListItem(item.getId(),item.value));
        }
        return list;
    }

    public void add(int iconId,String name){
        SearchHistorySql sql = LitePal.where("value=?",name).findFirst(SearchHistorySql.class);
        // An existing entry only gets a fresh time and no new tag. A new entry is saved and
        // appended as a tag without an id.
        if(sql != null){
            sql.time = System.currentTimeMillis();
            sql.save();
        }else {
            sql = new SearchHistorySql();
            sql.value = name;
            sql.time = System.currentTimeMillis();
            sql.searchEngineId = iconId;
            sql.save();
            getTabList().add(new IListItem(name));
        }
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        // Re-inflates the item layout for the new theme and reloads using the last keyword.
        mTabList.inin(R.layout.main_search_history_item);
        ininData(nKeyword);
    }

    @Override
    public View getView() {
        return this;
    }
}
