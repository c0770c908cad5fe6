/*
 * Shows each engine of a batch search as a page in a sliding-tab pager. newItem packs the
 * BatchSearchItem and keyword into the arguments, and onCreateView binds the tab strip and pager
 * and wires a BaseFragmentAdapter to them. load walks the item's engine list and adds one child
 * fragment and one tab for each entry. Engines of type 2 become web fragments given a URL built
 * from the keyword, and all other types become Qm fragments given the raw value and the keyword.
 * load uses the adapter and tab strip, so onCreateView must run first; kill empties the pager,
 * list and tabs again.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.utils.SearchUtils;
import cn.nr19.mbrowser.view.main.pageview.bsou.base.BaseFragment;
import cn.nr19.mbrowser.view.main.pageview.bsou.base.BaseFragmentAdapter;
import cn.nr19.mbrowser.view.main.pageview.bsou.ft.BSouQmEngFt;
import cn.nr19.mbrowser.view.main.pageview.bsou.ft.BSouWebEngFt;
import cn.nr19.mbrowser.view.main.pageview.bsou.setup.BatchSearchEngineItem;
import cn.nr19.mbrowser.view.main.pageview.bsou.setup.BatchSearchItem;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.utils.J;

public class BSouTabFrament extends BaseFragment {

    @BindView(R.id.tab)
    SlidingTabLayout mTab;
    @BindView(R.id.pager)
    MViewPager mPager;

    private BaseFragmentAdapter nPageAdapter;
    private int nCurPage;
    private String errinfo = "";

    public static BSouTabFrament newItem(BatchSearchItem item, String str) {
        Bundle args = new Bundle();
        args.putString("keyword",str);
        args.putSerializable("item",item);
        BSouTabFrament fragment = new BSouTabFrament();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.msou_tab,null);
        ButterKnife.bind(this,view);

        mPager.setSlide(true);
        nPageAdapter = new BaseFragmentAdapter(getChildFragmentManager(),BaseFragmentAdapter.POSITION_NONE);
        mPager.setAdapter(nPageAdapter);
        // The tab strip follows the pager; load adds the tabs by name in the same order as the
        // adapter list.
        mTab.setViewPager(mPager);

        return view;
    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }



    public void reload(){
    }
    @Override
    protected void load() {
        super.load();
        if( getArguments() == null ) return;
        BatchSearchItem batchItem = (BatchSearchItem) getArguments().getSerializable("item");
        String keyword = getArguments().getString("keyword");
        if( batchItem == null ) return;
        // Null entries are skipped with no tab, so page positions count only the non-null engines;
        // for example, engines [A, null, B] give A at 0 and B at 1.
        for (int i = 0; i < batchItem.item.size(); i++) {
            if( batchItem.item.get(i) == null ) continue;
            Fragment addFrame = null;
            if( batchItem.item.get(i).type == 2 ) {
                addFrame = addWebsiteEngine(batchItem.item.get(i), keyword);
            }else{
                addFrame = addQnItem(batchItem.item.get(i), keyword);
            }
            // A null fragment adds neither a page nor a tab, which keeps the adapter list and the
            // tab strip aligned.
            if ( addFrame != null ){
                //添加到列
                nPageAdapter.nList.add(addFrame);
                String name = batchItem.item.get(i).name;
                // If J.empty reports the name as empty, the tab shows the placeholder 未命名 so every
                // tab has a label.
                if( J.empty(name) ) name = "未命名";
                mTab.addNewTab(name);
                // The adapter is notified after each addition, so the pager's count matches the
                // list before the next tab is added.
                nPageAdapter.notifyDataSetChanged();
            }

        }
    }

    private Fragment addWebsiteEngine(BatchSearchEngineItem item, String keyword) {
        // The engine value and the keyword go through SearchUtils.getUrl, and only the resulting
        // URL reaches the web fragment.
        String url = SearchUtils.getUrl(item.value,keyword);
        return BSouWebEngFt.newItem(url);
    }

    private Fragment addQnItem(BatchSearchEngineItem item, String keyword) {
        return BSouQmEngFt.newItem(item.value,keyword);
    }

    /**
     * Empties the pager, the list and the tabs.
     */
    public void kill(){
        mPager.removeAllViews();
        // The pager's views are removed first, then the list is emptied and the adapter and tab
        // strip are told to refresh.
        nPageAdapter.nList.clear();
        nPageAdapter.notifyDataSetChanged();
        mTab.clear();
        mTab.notifyDataSetChanged();
    }



}
