/*
 * Shows one web search page for each engine of a search item, in a swipeable pager with a matching
 * tab strip. newItem stores the keyword and item as fragment arguments, and onCreateView creates
 * the page adapter and ties the tabs to the pager. load then reads the arguments and adds one
 * BSouWebEngFt page and one tab per engine. Because load and kill use nPageAdapter and mTab, they
 * must run after onCreateView.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.utils.SearchUtils;
import cn.nr19.mbrowser.view.main.pageview.bsou.base.BaseFragment;
import cn.nr19.mbrowser.view.main.pageview.bsou.base.BaseFragmentAdapter;
import cn.nr19.mbrowser.view.main.pageview.bsou.ft.BSouWebEngFt;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouItem;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.utils.J;

/**
 * 多搜 - 网络引擎
 */
public class MSouTabFragment extends BaseFragment {

    @BindView(R.id.tab)
    SlidingTabLayout mTab;
    @BindView(R.id.pager)
    MViewPager mPager;

    private BaseFragmentAdapter nPageAdapter;

    public static MSouTabFragment newItem(String keyword, MSouItem item) {
        //创建示例
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putSerializable("item", item);

        MSouTabFragment fragment = new MSouTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取布局
        View view = inflater.inflate(R.layout.msou_tab, null);
        ButterKnife.bind(this, view);
        mPager.setSlide(true);

        // The adapter's nList is the page list; addWebsiteEngine appends to it in the same order
        // as the tabs, so tab index equals page index.
        nPageAdapter = new BaseFragmentAdapter(getChildFragmentManager(), -2);
        mPager.setAdapter(nPageAdapter);
        mTab.setViewPager(mPager);
        return view;
    }

    @Override
    protected void load() {
        super.load();
        // A fragment not built by newItem has no arguments, so nothing is loaded.
        if (getArguments() == null) return;
        MSouItem item = (MSouItem) getArguments().getSerializable("item");
        String keyword = getArguments().getString("keyword");

        // Pages are added in engine order; with three engines, tab 0 shows the first engine's
        // results.
        for (NrzItem e : item.engines) {
            addWebsiteEngine(e,keyword);
        }
    }


    //加载网站
    private void addWebsiteEngine(NrzItem e,String keyword) {
        // Builds the search URL from the engine's value and the keyword; that URL is the page's
        // only input.
        String webUrl = SearchUtils.getUrl(e.value, keyword);
        BSouWebEngFt ft = BSouWebEngFt.newItem(webUrl);
        nPageAdapter.nList.add(ft);
        String name = e.name;
        // An engine without a name gets a placeholder title, so no tab is blank.
        if (J.empty(name)) name = "未命名";

        // The tab is added after the page, which keeps the tab count and page count equal.
        mTab.addNewTab(name);
        nPageAdapter.notifyDataSetChanged();
    }

    public void kill() {
        //清除所有页
        mPager.removeAllViews();
        nPageAdapter.nList.clear();
        nPageAdapter.notifyDataSetChanged();
        mTab.clear();
        mTab.notifyDataSetChanged();
    }

    public void reload() {
    }
}
