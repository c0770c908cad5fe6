/*
 * A bottom-sheet dialog, built on MBottomSheetDialog and App.aty, that shows pages in a ViewPager
 * under a sliding tab strip inflated from R.layout.diapage. The page list nPagerList, the
 * adapter's pages and the tab titles share indices: addView appends one entry to each, while
 * removeTab and clear remove at the same position. Whenever a page is selected, by swipe or
 * setCurPage, only that page's view keeps scrolling enabled. onStop releases the content and nulls
 * mView, mPager and nPagerAdapter, and the dismiss listener passed in is kept in nDismissListener
 * as well as given to the superclass.
 */
package cn.nr19.mbrowser.frame.diapage.impl;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.diapage.widget.MBottomSheetDialog;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.view_list.i_list.IListView;

import java.util.ArrayList;
import java.util.List;

public abstract class DiaPage1 extends MBottomSheetDialog {

    public UiActivity ctx;

    /**
     * Index n here lines up with adapter page n and tab n.
     */
    protected List<DiaPageItem> nPagerList = new ArrayList<>();
    protected UViewPagerAdapter nPagerAdapter;
    /**
     * Written on page selection and by setCurPage; clear and onStop put it back to 0.
     */
    public int nCutPageIndex = 0;    // 当前page

    public CoordinatorLayout mView;
    public SlidingTabLayout mTab;
    public ViewPager mPager;

    private DialogInterface.OnDismissListener nDismissListener;

    protected SlidingTabLayout getTabView() {
        return mTab;
    }

    public ViewPager getPager() {
        return mPager;
    }

    public DiaPage1() {
        // App.aty is the dialog's context and also ctx, so it has to exist before this dialog is
        // constructed.
        super(App.aty);
        ctx = App.aty;
        nPagerAdapter = new UViewPagerAdapter();
        mView = (CoordinatorLayout) View.inflate(ctx, R.layout.diapage,null);
        mTab = (SlidingTabLayout) mView.findViewById(R.id.tab);
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mPager.setAdapter(nPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                nCutPageIndex = i;
                // The new page and the pager are laid out again, then scrolling is enabled for the
                // selected page's view alone, keeping hidden pages out of nested scrolling under
                // the sheet.
                nPagerList.get(i).item.view.requestLayout();
                mPager.requestLayout();
                for (int index=0;index<nPagerList.size();index++) {
                    setScrollingEnabled(nPagerList.get(index).item.view,index==i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mTab.setViewPager(mPager);
        setContentView(mView);
        mView.findViewById(R.id.exit).setOnClickListener((v)->{
            dismiss();
        });

        // The view's container parent after setContentView gets a transparent background; an
        // exception here, for instance a null parent, is printed and ignored.
        try {
            ((ViewGroup)mView.getParent()).setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is stored in nDismissListener and passed to the superclass.
        nDismissListener = listener;
        super.setOnDismissListener(listener);
    }

    @Override
    protected void onStop() {
        // Releases the views and the adapter and nulls mView, mPager and nPagerAdapter.
        super.onStop();
        mView.removeAllViews();
        mView = null;

        nCutPageIndex = 0;
        // Pages go from the highest index down, so every index handed to removeTab is still valid
        // while the lists shrink.
        for (int i=nPagerList.size();i>0;i--) {
            removeTab(i-1);
        }

        // 清空Pager列表
        nPagerList.clear();
        nPagerAdapter.getList().clear();
        mTab.notifyDataSetChanged();
        mPager.removeAllViews();
        mPager = null;
        nPagerAdapter = null;
    }


    /**
     * Calls the superclass onStop alone, without the teardown in onStop.
     */
    protected void onStop2(){
        super.onStop();
    }

    /* event **************************************************/


    /**
     * 设置选中
     * @param i
     */
    protected void setCurPage(int i) {
        // Jumps the tab strip to page i and gives only that page scrolling, as a swipe would.
        mTab.setCurrentTab(i);
        nCutPageIndex = i;
        for (int index=0;index<nPagerList.size();index++) {
            setScrollingEnabled(nPagerList.get(index).item.view, index == i);
        }
    }


    /**
     * 启用或禁止滚动
     * @param view
     * @param enable
     */
    private void setScrollingEnabled(View view,Boolean enable) {
        // Only IListView, RecyclerView, NestedScrollView and ScrollView are switched; other views
        // are untouched.
        if ( view == null ) return;
        if (view instanceof IListView) {
            IListView scrollView = (IListView) view;
            scrollView.setScrollEnabled(enable);
        }else if (view instanceof RecyclerView) {
            RecyclerView scrollView = (RecyclerView) view;
            scrollView.setNestedScrollingEnabled(enable);
        } else if (view instanceof NestedScrollView){
            NestedScrollView scrollView = (NestedScrollView) view;
            scrollView.setNestedScrollingEnabled(enable);
        }else if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            scrollView.setNestedScrollingEnabled(enable);
        }
    }

    /**
     * 新增视图
     * @param title
     * @param view
     * @param sign  标注ID
     */
    public void addView(String title, View view,int sign) {
        // The adapter receives the title unchanged, null included, while the tab shows 未命名 when
        // the title is null.
        UViewPagerItem item = new UViewPagerItem(view,title);
        item.sign = sign;
        nPagerAdapter.add(item);
        title = title == null ? "未命名":title;
        mTab.addNewTab(title);
        // 添加到视图列表
        DiaPageItem pageItem = new DiaPageItem();
        pageItem.item = item;
        pageItem.sign = sign;
        nPagerList.add(pageItem);
    }

    public DiaPageItem getPage(int i){
        // Throws for any index outside 0 to pageSize() - 1.
        return nPagerList.get(i);
    }

    public int pageSize() {
        return nPagerList.size();
    }

    public void clear(){
        // Unlike onStop, the pager, tab strip and adapter stay in place for pages added later.
        App.log("clear");
        nCutPageIndex = 0;
        for (int i=nPagerList.size();i>0;i--) {
            removeTab(i-1);
        }
        nPagerList.clear();
        nPagerAdapter.getList().clear();
        mTab.notifyDataSetChanged();
    }

    public void removeTab(int i) {
        // Each structure is trimmed independently. An out-of-range index still removes the tab
        // when it exists. Only nearby pages are attached to the pager, so the page's own view is
        // detached if present.
        View removedView = null;
        if ( i> -1 && i < nPagerList.size() )
            removedView = nPagerList.remove(i).item.view;
        if (  mTab.getTabCount() < 1 ) return;
        if ( i < mTab.getTabCount() ) {
            nPagerAdapter.removeTabPage(i);
            mTab.removeTabAt(i);
            // After onStop has nulled the pager, only the adapter and the tab strip are trimmed.
            if ( mPager == null ) return;
            if ( removedView != null && removedView.getParent() == mPager) {
                mPager.removeView(removedView);
            }
        }
    }


    public class DiaPageItem {
        public UViewPagerItem item;
        public int sign; //标注ID
    }

    @Override
    public void show() {
        // super.show is skipped while the activity is finishing, because its window is going away;
        // the log notes which case held.
        App.log("ctx",ctx.isFinishing());
        if ( !ctx.isFinishing())
            super.show();
    }
}
