/*
 * Child page hosting a tabbed ViewPager. onStart inflates the layout, attaches a
 * CnViewPagerAdapter to the pager and binds the SlidingTabLayout to it. addView appends to the
 * adapter, the tab strip and nPagerList in step, so index i refers to the same page in each. On
 * every page change, only the selected page's list or scroll view keeps nested scrolling.
 * setPageState shows the header progress bar while loading and the icon after load end or error.
 */
package cn.nr19.mbrowser.ui.page.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.viewpager.MViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class Page2 extends ChildPage {

    public View p2View;
    private ImageView p2HeadIcon;
    private ProgressBar p2HeadPrgoress;
    private MViewPager mPager;
    private SlidingTabLayout mTab;

    private CnViewPagerAdapter nPagerAdapter;

    /**
     * Index of the selected pager page, updated by onPageSelected.
     */
    private int nCutPage = 0;
    /**
     * This field has no initializer, so the list created in onStart survives. An initializer here
     * would replace it after onStart had run.
     */
    protected List<DiaPageItem> nPagerList;

    public Page2(MainActivity context) {
        super(context);
    }

    public boolean isSwipeBack = false;
    public boolean isSwipeForward = false;

    @Override
    protected void onStart() {
        p2View = View.inflate(getContext(),R.layout.page2,this);
        p2HeadIcon = p2View.findViewById(R.id.icon);
        p2HeadPrgoress = p2View.findViewById(R.id.progress);
        mTab = p2View.findViewById(R.id.tab);
        mPager = p2View.findViewById(R.id.pager);

        nPagerList = new ArrayList<>();
        mPager.setSlide(true);
        nPagerAdapter = new CnViewPagerAdapter();
        mPager.setAdapter(nPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nCutPage = position;
                for (int i=0;i<nPagerList.size();i++) {
                    // For example, with three pages and position 1 selected, only page 1's view
                    // keeps nested scrolling enabled.
                    setScrollingEnabled(nPagerList.get(i).item.view,i==position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
            private void setScrollingEnabled (View v,Boolean enabled) {
                // Views of other types keep their nested scrolling setting unchanged.
                if(v ==null) return;
                if(v instanceof IListView) {
                    ((IListView)v).setNestedScrollingEnabled(enabled);
                }else if(v instanceof RecyclerView) {
                    ((RecyclerView)v).setNestedScrollingEnabled(enabled);
                }else if(v instanceof NestedScrollView) {
                    ((NestedScrollView)v).setNestedScrollingEnabled(enabled);
                }
            }
        });
        mTab.setViewPager(mPager);
    }

    public void setPageState(PageState state) {
        // Both indicators are hidden first, so loaderr_net leaves the header with neither one
        // shown.
        p2HeadPrgoress.setVisibility(GONE);
        p2HeadIcon.setVisibility(GONE);
        switch (state) {
            case loadend:
            case loaderr:
                p2HeadIcon.setVisibility(VISIBLE);
                break;
            case loading:
                p2HeadPrgoress.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * 加入视图
     */
    public void addView(String name,View view,int sign) {
        // The pager item keeps the name as passed, possibly null. Only the tab strip gets the 未命名
        // fallback.
        CnViewPagerItem item = new CnViewPagerItem(view,name);

        nPagerAdapter.addItem(item);

        if(name==null)
            name = "未命名";
        mTab.addNewTab(name);
        DiaPageItem i = new DiaPageItem();
        i.item = item;
        // A caller-chosen tag stored alongside the page.
        i.sign = sign;
        nPagerList.add(i);
    }

    public class DiaPageItem {
        public CnViewPagerItem item;
        public int sign;
    }
}
