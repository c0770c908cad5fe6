/*
 * Builds a bottom-sheet dialog with a sliding tab strip over a paging view, and subclasses fill in
 * the pages from onStart. Each addView call puts one page into the pager adapter, one tab into the
 * strip and one record into nPagerList. removeTab and clear take them out again, so the three stay
 * index-aligned. The current page index is kept in nCutPageIndex, and only the page at that index
 * has scrolling enabled.
 */
package cn.nr19.mbrowser.ui.diapage.dia;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.browser.core.App;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.viewpager.MViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public abstract class DiaPage {
    /**
     * Runs parallel to the adapter's items and the tabs: index i here is page i in the pager and
     * tab i in the strip.
     */
    protected List<DiaPageItem> nPagerList;
    public MViewPager mPager;
    protected CnViewPagerAdapter nPagerAdapter;
    protected SlidingTabLayout getTabView() {
        return mTab;
    }
    public MBottomSheetDialog mDia;
    public SlidingTabLayout mTab;
    public View mView;
    public MainActivity ctx;
    /**
     * Index of the page last selected by a swipe or by setCurPage; it starts at 0 and clear resets
     * it to 0.
     */
    public int nCutPageIndex;
    public MViewPager getPager() {
        return mPager;
    }
    public DiaPage() {
        nPagerList = new ArrayList<>();
        nCutPageIndex = 0;
        ctx = App.getCtx();
        mView = View.inflate(ctx,R.layout.diapage,null);
        mTab = (SlidingTabLayout) mView.findViewById(R.id.tab);
        mPager = (MViewPager) mView.findViewById(R.id.pager);
        mPager.setSlide(true);
        nPagerAdapter = new CnViewPagerAdapter();
        mPager.setAdapter(nPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                nCutPageIndex = position;
                // Turns scrolling on only for the newly selected page, so only the visible list
                // takes part in nested scrolling with the sheet; with three pages and position 1,
                // pages 0 and 2 are switched off.
                for (int i=0;i<nPagerList.size();i++) {
                    setScrollingEnabled(nPagerList.get(i).item.view,i==position);
                }
                // Asks the selected page's view for a fresh layout pass now that it is the visible
                // page.
                nPagerList.get(position).item.view.requestLayout();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTab.setViewPager(mPager);
        mDia = new MBottomSheetDialog(ctx);
        mDia.setContentView(mView);
        mView.findViewById(R.id.exit).setOnClickListener(view -> {
            mDia.dismiss();
        });
        // After setContentView the inflated view sits inside the sheet's container, and clearing
        // that container's background lets the layout's own background show; any failure here is
        // printed and ignored.
        try {
            ((ViewGroup)mView.getParent()).setBackgroundResource(android.R.color.transparent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // onStart runs as the constructor's last step, after the dialog exists and before any
        // subclass field initializers run, so fields a subclass sets in onStart must not carry
        // initializers of their own.
        onStart();
    }
    protected abstract void onStart();
    /**
     * Stops the sheet from being hidden, so it cannot be swiped away; it finds the sheet by the
     * Material library's design_bottom_sheet id, which exists once content has been set.
     */
    public void banDiss() {
        BottomSheetBehavior b = BottomSheetBehavior.from(mDia.getDelegate().findViewById(R.id.design_bottom_sheet));
        b.setHideable(false);
    }
    /**
     * Selects tab i, records it as current and enables scrolling only on that page, matching what
     * a swipe selection does.
     */
    protected void setCurPage(int i) {
        mTab.setCurrentTab(i);
        nCutPageIndex = i;
        for (int x=0;x<nPagerList.size();x++) {
            setScrollingEnabled(nPagerList.get(x).item.view,x==i);
        }
    }
    /**
     * Null views are skipped, and views of any other type are left unchanged.
     */
    private void setScrollingEnabled(View view,Boolean b){
        if(view==null){
            return;
        }
        if(view instanceof IListView){
            ((IListView)view).setScrollEnabled(b);
        }else if(view instanceof RecyclerView){
            ((RecyclerView)view).setNestedScrollingEnabled(b);
        }else if(view instanceof NestedScrollView){
            ((NestedScrollView)view).setNestedScrollingEnabled(b);
        }
    }
    /**
     * The adapter item keeps the given title even when it is null; only the tab label falls back
     * to a fixed placeholder. The sign is stored on both the adapter item and the DiaPageItem.
     */
    public void addView(String title, View view, int sign) {
        CnViewPagerItem item = new CnViewPagerItem(view,title);
        item.sign = sign;
        nPagerAdapter.addItem(item);
        if (title == null) {
            title = "未命名";
        }
        mTab.addNewTab(title);
        DiaPageItem x = new DiaPageItem();
        x.item = item;
        x.sign = sign;
        nPagerList.add(x);
    }
    public DiaPageItem getPage(int i) {
        return nPagerList.get(i);
    }
    public int pageSize() {
        return nPagerList.size();
    }
    /**
     * Removes tabs from the last index down, so each index passed to removeTab is still valid. It
     * then empties both lists, refreshes the strip and calls onStart to rebuild the pages.
     */
    public void clear() {
        nCutPageIndex = 0;
        int count = nPagerList.size();
        for (int i = count;i>0;i--) {
            removeTab(i-1);
        }
        nPagerList.clear();
        nPagerAdapter.getList().clear();
        mTab.notifyDataSetChanged();
        onStart();
    }
    /**
     * The nPagerList entry is removed whenever i is in range, even if the tab check below then
     * returns early; an out-of-range i removes nothing from the list.
     */
    public void removeTab(int i) {
        View removedView = null;
        if (i > -1 && i < nPagerList.size()) {
            removedView = nPagerList.remove(i).item.view;
        }
        if (mTab.getTabCount() < 1 || i >= mTab.getTabCount()) return;
        nPagerAdapter.removeTabPage(i);
        mTab.removeTabAt(i);
        // Only nearby pages are attached to the pager, so the page's own view is detached if present.
        if (mPager != null && removedView != null && removedView.getParent() == mPager) {
            mPager.removeView(removedView);
        }
    }
    /**
     * Shows nothing while the activity is finishing, so no dialog opens for an activity that is
     * going away.
     */
    public void show() {
        if (!ctx.isFinishing()) {
            mDia.show();
        }
    }
    /**
     * Pairs a pager item with its sign; nPagerList holds these in page order.
     */
    public class DiaPageItem{
        public CnViewPagerItem item;
        public int sign;
    }
}
