/*
 * Shows a web-type search package as tabs, one web page per type-4 sub-engine, with the keyword
 * put into its url. onStart builds the tab strip and pager. inin then adds the engines and reports
 * ready, and addEngine relies on the adapter and tab strip that onStart creates.
 */
package cn.nr19.mbrowser.ui.page.msou.index;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.or.viewpager.MViewPager;
import cn.nr19.mbrowser.ui.page.core.ChildPage;
import cn.nr19.mbrowser.ui.page.core.OnChildPageEvent;
import cn.nr19.mbrowser.ui.page.core.PageAdapter;
import cn.nr19.mbrowser.ui.page.core.PageHost;
import cn.nr19.mbrowser.ui.page.msou.core.MSouItem;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.nr19.u.utils.J;

@SuppressLint("ViewConstructor")
public class MSouwebView extends ChildPage {

    public MViewPager mPager;
    public MSouItem mItem;
    public PageAdapter nPageAdapter;
    public SlidingTabLayout mTab;
    private View mRoot;

    public MSouwebView(@NonNull MainActivity ctx) {
        super(ctx);
    }

    @Override
    protected void onStart() {
        mRoot = View.inflate(getContext(), R.layout.msou_index_webs_g1,this);
        mTab = mRoot.findViewById(R.id.tab);
        mPager = mRoot.findViewById(R.id.pager);
        nPageAdapter = new PageAdapter();
        mPager.setSlide(true);
        mPager.setAdapter(nPageAdapter);
        mTab.setViewPager(mPager);
    }

    public void inin(MSouItem item, PageHost pageHost, OnChildPageEvent event){
        super.inin(pageHost, event);

        mItem = item;

        for (NrzItem i : item.engines) {
            addEngine(i);
        }

        event.ready();
    }

    /**
     * 新增web引擎
     * @param i 引擎
     */
    public void addEngine(NrzItem i) {
        // Engines of other types are skipped, so only a package's web engines become tabs.
        if (i.type != 4) return;
        // Every %key% in the engine value becomes the page keyword; for example, a value ending in
        // q=%key% with keyword cat loads q=cat.
        String url = i.value.replace("%key%",mPageHost.keyword);

        EWebPage web = new EWebPage(ctx);
        web.hideHeadBar(true);
        web.getConfig().canDisplayProgress = true;
        web.inin();
        web.loadUrl(url);
        // Success is reported once per engine, as soon as its load starts, not when the page
        // finishes.
        mEvent.loadEnd(true,null);
        String name = i.name;

        // An unnamed engine gets a fixed placeholder as its tab title.
        if (J.empty(name)) {
            name = "未命名";
        }
        nPageAdapter.add(name, web);
        mTab.addNewTab(name);
    }
}
