/*
 * Shows a bottom sheet dialog that holds a tab strip above a swipeable pager, built on the
 * activity returned by App.getAty(). Subclasses fill it through addView, which appends one entry
 * each to the pager adapter, the tab strip and nPagerList, so the three stay index-aligned.
 * removeTab and clear take entries out of all three. Selecting a page, by swiping or through
 * setCurPage, records its index in nCutPageIndex and leaves scrolling enabled only for the
 * selected page's view. The constructor inflates and binds the layout, init installs the adapter
 * when the dialog is first created, and onStop tears the pages down and nulls the view fields.
 */
package cn.nr19.mbrowser.view.diapage.impl;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class DiaPage extends BottomSheetDialog {

    /**
     * One holder per added page, in tab order; addView and removeTab keep index i here matched
     * with tab i and adapter page i.
     */
    protected List<DiaPageItem> nPagerList = new ArrayList<>();
    protected UViewPagerAdapter nPagerAdapter;
    /**
     * Filled by the ButterKnife binding in the constructor; onStop sets it to null.
     */
    @BindView(R.id.pager)
    ViewPager mPager;
    /**
     * Root inflated from R.layout.diapage. onStop sets it to null and checks it first, so its
     * teardown runs at most once.
     */
    public CoordinatorLayout mView;
    @BindView(R.id.tab)
    SlidingTabLayout mTab;
    public AppCompatActivity ctx;
    /**
     * Index of the selected page. It is set by the pager listener on a swipe and by setCurPage,
     * and reset to 0 by clear and onStop.
     */
    protected int nCutPageIndex = 0;

    /**
     * Pairs a pager item with the caller's sign value; addView copies sign onto both this holder
     * and the pager item.
     */
    public static class DiaPageItem {
        public UViewPagerItem item;
        public int sign;
    }

    @OnClick(R.id.exit)
    void onClick(View v) {
        dismiss();
    }

    /**
     * ButterKnife.bind fills mTab and mPager and wires the exit button before setContentView, so
     * all three are ready when onCreate later calls init.
     */
    public DiaPage() {
        // Built on the main screen: G3's App.browserAty, or G2's App.aty for the G2 screens that
        // use these dialogs, as those fields hold at construction.
        super(App.getAty());
        ctx = App.getAty();
        mView = (CoordinatorLayout) View.inflate(ctx, R.layout.diapage, null);
        ButterKnife.bind(this, mView);
        setContentView(mView);
        // Clears the background of the container that setContentView placed mView in, so only the
        // layout's own background shows; if there is no parent, the resulting exception is caught
        // and logged.
        try {
            ((ViewGroup)mView.getParent()).setBackgroundResource(android.R.color.transparent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on the first show, so the adapter and page listener are in place
        // before the sheet appears, but pages can only be added after that.
        init();
    }

    protected SlidingTabLayout getTab() {
        return mTab;
    }

    protected ViewPager getPager() {
        return mPager;
    }

    public void init() {
        nPagerAdapter = new UViewPagerAdapter();
        mPager.setAdapter(nPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position indexes nPagerList directly, relying on the list and adapter being
                // aligned. With three pages and position 1, page 1 gets scrolling enabled while
                // pages 0 and 2 have it disabled.
                nCutPageIndex = position;
                nPagerList.get(position).item.view.requestLayout();
                mPager.requestLayout();
                for (int i = 0; i< nPagerList.size(); i++) {
                    setScrollingEnabled(nPagerList.get(i).item.view,i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Linked after the adapter is set, so the tab strip sees the pager's adapter.
        mTab.setViewPager(mPager);
    }

    @Override
    public void show() {
        // Skips showing while the host activity is finishing, since a dialog window needs a live
        // activity.
        if(ctx.isFinishing()) return;
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mView == null) return;
        mView.removeAllViews();
        mView = null;
        nCutPageIndex = 0;
        // Removes from the last index down, so every index stays in range as the list shrinks:
        // with 3 pages it removes 2, then 1, then 0.
        for (int i = nPagerList.size(); i > 0; i--) {
            removeTab(i-1);
        }
        nPagerList.clear();
        nPagerAdapter.getList().clear();
        mTab.notifyDataSetChanged();
        mPager.removeAllViews();
        mPager = null;
        nPagerAdapter = null;
    }

    /**
     * Lets a subclass reach the base dialog's onStop without this class's teardown.
     */
    protected void onStop2() {
        super.onStop();
    }

    /**
     * Updates nCutPageIndex and page scrolling itself instead of waiting for the pager listener;
     * index is not range-checked here.
     */
    protected void setCurPage(int index) {
        mTab.setCurrentTab(index);
        nCutPageIndex = index;
        for (int i = 0; i< nPagerList.size(); i++) {
            setScrollingEnabled(nPagerList.get(i).item.view,i == index);
        }
    }

    /**
     * Only the first matching type is handled, tested in the order IListView, RecyclerView,
     * NestedScrollView, ScrollView; any other view is left unchanged.
     */
    private void setScrollingEnabled(View result, Boolean flag) {
        if(result == null) return;
        //禁止内部滑动
        if(result instanceof IListView) {
            ((IListView)result).setScrollEnabled(flag);
        }else  if(result instanceof RecyclerView) {
            ((RecyclerView)result).setNestedScrollingEnabled(flag);
        }
        else if(result instanceof NestedScrollView) {
            ((NestedScrollView)result).setNestedScrollingEnabled(flag);
        }
        else if(result instanceof ScrollView) {
            ((ScrollView)result).setNestedScrollingEnabled(flag);
        }
    }

    /**
     * Appends to the adapter, the tab strip and nPagerList, in that order. A null name is replaced
     * with a default label for the tab only, because the pager item was already built with the
     * null name.
     */
    public void addView(String name, View view, int sign) {
        UViewPagerItem item = new UViewPagerItem(view, name);
        item.sign = sign;
        nPagerAdapter.add(item);
        if(name == null) name = "未命名";
        mTab.addNewTab(name);
        DiaPageItem item2 = new DiaPageItem();
        item2.item = item;
        item2.sign = sign;
        nPagerList.add(item2);
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0..pageSize()-1.
     */
    public DiaPageItem getPage(int position) {
        return nPagerList.get(position);
    }

    public int pageSize() {
        return nPagerList.size();
    }

    /**
     * Removes every page like onStop does, but keeps the views and the adapter, so pages can be
     * added again afterwards.
     */
    public void clear() {
        nCutPageIndex = 0;
        for (int i = nPagerList.size(); i > 0; i--) {
            removeTab(i-1);
        }
        nPagerList.clear();
        if(nPagerAdapter.getList() != null) {
            nPagerAdapter.getList().clear();
        }
        mTab.notifyDataSetChanged();

    }

    /**
     * nPagerList and the tabs are bounds-checked separately, so an index past the end of the list
     * can still remove a tab if the strip has that many.
     */
    public void removeTab(int index) {
        View removedView = null;
        if(index > -1 && index < nPagerList.size()) {
            removedView = nPagerList.remove(index).item.view;
        }
        if(mTab.getTabCount() >= 1 && index < mTab.getTabCount()) {
            nPagerAdapter.removeTabPage(index);
            mTab.removeTabAt(index);
            // Only nearby pages are attached to the pager, so the page's own view is detached if
            // present.
            if(null != mPager && removedView != null && removedView.getParent() == mPager) {
                mPager.removeView(removedView);
            }
        }
    }

}
