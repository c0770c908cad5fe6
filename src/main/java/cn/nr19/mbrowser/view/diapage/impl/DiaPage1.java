/*
 * Shows a tabbed bottom sheet through MBottomSheetDialog on an activity passed in by the caller,
 * with the same page model as DiaPage: addView appends one entry each to the adapter, the tab
 * strip and nPagerList, keeping them index-aligned. Unlike DiaPage, the constructor looks up the
 * views and installs the adapter, the page listener and the exit button, so pages can be added
 * right after construction. Selecting a page records it in nCutPageIndex and enables scrolling
 * only in that page's view. onStop removes every page and nulls mView, mPager and nPagerAdapter.
 */
package cn.nr19.mbrowser.view.diapage.impl;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.widget.MBottomSheetDialog;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.ArrayList;
import java.util.List;

public abstract class DiaPage1 extends MBottomSheetDialog {


    /**
     * One holder per page, in the same order as the tabs and the adapter's pages.
     */
    protected List<DiaPageItem> nPagerList = new ArrayList<>();
    protected UViewPagerAdapter nPagerAdapter;
    /**
     * Public, and set to null by onStop.
     */
    public ViewPager mPager;
    public CoordinatorLayout mView;
    public SlidingTabLayout mTab;
    public AppCompatActivity ctx;
    /**
     * Selected page index, updated by the page listener and setCurPage and reset to 0 by clear and
     * onStop.
     */
    public int nCutPageIndex = 0;
    /**
     * Non-static, so each holder keeps a reference to the dialog that created it.
     */
    public class DiaPageItem {
        public UViewPagerItem item;
        public int sign;
    }

    protected SlidingTabLayout getTabView() {
        return mTab;
    }

    public ViewPager getPager() {
        return mPager;
    }


    public DiaPage1(AppCompatActivity context) {
        super(context);

        ctx = context;
        mView = (CoordinatorLayout) View.inflate(ctx, R.layout.diapage, null);
        // Views are looked up directly from the inflated root, with no binding library involved.
        mTab = (SlidingTabLayout) mView.findViewById(R.id.tab);
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        nPagerAdapter = new UViewPagerAdapter();
        // The adapter is installed before the tab strip is linked to the pager below.
        mPager.setAdapter(nPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks up position in nPagerList directly, so the pager adapter and the list must
                // stay aligned.
                nCutPageIndex = position;
                nPagerList.get(position).item.view.requestLayout();
                mPager.requestLayout();
                for (int i = 0; i< nPagerList.size(); i++) {
                    // Enables scrolling only at the selected index: with pages 0, 1, 2 and
                    // position 2, pages 0 and 1 are disabled.
                    setScrollingEnabled(nPagerList.get(i).item.view,i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        mTab.setViewPager(mPager);

        // Set after the pager and tabs are wired, so the dialog shows a fully built layout.
        setContentView(mView);


        mView.findViewById(R.id.exit).setOnClickListener(view -> {
            dismiss();
        });


        // Clears the background of the container that setContentView placed mView in; if that
        // parent is missing, the exception is caught and logged.
        try {
            ((ViewGroup)mView.getParent())
                    .setBackgroundResource(android.R.color.transparent);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    private DialogInterface.OnDismissListener nDismissListener;

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // Keeps its own copy of the listener and also passes it to the dialog, so the dialog still
        // calls it on dismiss.
        nDismissListener = listener;
        super.setOnDismissListener(listener);
    }
    @Override
    protected void onStop() {
        // The base onStop runs first. The teardown then nulls mView, mPager and nPagerAdapter,
        // which addView and clear need, so pages cannot be changed after this runs.
        super.onStop();
        mView.removeAllViews();
        mView = null;
        nCutPageIndex = 0;
        // Counts down so each index stays valid as entries are removed, for example 1 then 0 for
        // two pages.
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
     * Gives subclasses the base dialog's onStop without this class's teardown.
     */
    protected void onStop2() {
        super.onStop();
    }

    /**
     * Sets the tab, the index and the scrolling state directly; index is not range-checked.
     */
    protected void setCurPage(int index) {
        mTab.setCurrentTab(index);
        nCutPageIndex = index;
        for (int i = 0; i< nPagerList.size(); i++) {
            setScrollingEnabled(nPagerList.get(i).item.view,i == index);
        }
    }

    /**
     * Checks types in a fixed order and acts on the first match; null and unmatched views are left
     * unchanged.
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

    public void addView(String name, View view, int sign) {
        UViewPagerItem item = new UViewPagerItem(view, name);
        item.sign = sign;
        nPagerAdapter.add(item);
        // The default label is applied after the pager item is built, so only the tab receives it.
        if(name == null) name = "未命名";
        mTab.addNewTab(name);
        DiaPageItem item2 = new DiaPageItem();
        item2.item = item;
        item2.sign = sign;
        nPagerList.add(item2);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public DiaPageItem getPage(int position) {
        return nPagerList.get(position);
    }

    public int pageSize() {
        return nPagerList.size();
    }

    /**
     * Empties all three lists but keeps the views and the adapter, so addView still works
     * afterwards.
     */
    public void clear() {
        nCutPageIndex = 0;
        for (int i = nPagerList.size(); i > 0; i--) {
            removeTab(i-1);
        }
        nPagerList.clear();
        nPagerAdapter.getList().clear();
        mTab.notifyDataSetChanged();

    }

    public void removeTab(int index) {
        // Bounds for nPagerList and for the tabs are checked separately. Only nearby pages are
        // attached to the pager, so the page's own view is detached if present.
        View removedView = null;
        if(index > -1 && index < nPagerList.size()) {
            removedView = nPagerList.remove(index).item.view;
        }
        if(mTab.getTabCount() >= 1 && index < mTab.getTabCount()) {
            nPagerAdapter.removeTabPage(index);
            mTab.removeTabAt(index);
            if(null != mPager && removedView != null && removedView.getParent() == mPager) {
                mPager.removeView(removedView);
            }
        }
    }

    @Override
    public void show() {
        // Returns without showing while the host activity is finishing.
        if(ctx.isFinishing()) return;
        super.show();
    }
}
