/*
 * Builds one TextView per title in a horizontal container inside the scroll view, and keeps
 * mCurrentTab in step with a bound ViewPager in both directions. Title changes go through mTitles
 * and then notifyDataSetChanged. That call discards and recreates every tab view, rewires its
 * click and long-click handlers, and resyncs the current tab from the pager. updateTabSelection is
 * the single place that colours the tabs and scrolls the selected one toward the centre.
 */
package cn.wellalix.widget.slidingtab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.widget.slidingtab.OnTabLongClickListener;
import cn.wellalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的标签栏, bound to a ViewPager: a tap on a tab shows its page, and turning the page
 * selects its tab. The tabs are built from mTitles; callers add, rename and remove titles and then
 * call notifyDataSetChanged, or use addTab / addNewTab / removeTabAt, which do both.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * 标签标题, one per tab
     */
    public List<String> mTitles = new ArrayList<>();

    private final LinearLayout mTabsContainer;
    private ViewPager mViewPager;
    private int mCurrentTab;
    private OnTabLongClickListener mOnTabLongClickListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the container to the full bar width when the tabs together are
        // narrower than the bar.
        setFillViewport(true);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container's width is wrap_content, so it can grow past the view's width and be
        // scrolled.
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This only updates tab state and never calls setCurrentItem, so setCurrentTab →
        // setCurrentItem → onPageSelected ends here without a loop.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentTab = position;
                updateTabSelection();
            }
        });
        notifyDataSetChanged();
    }

    public void setOnTabLongClickListener(OnTabLongClickListener listener) {
        mOnTabLongClickListener = listener;
    }

    /**
     * Returns the live list. Edits to it show only after notifyDataSetChanged.
     */
    public List<String> getTitles() {
        return mTitles;
    }

    public String getTitle(int position) {
        if (position < 0 || position >= mTitles.size()) return null;
        return mTitles.get(position);
    }

    public int getTabCount() {
        return mTitles.size();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * 选中标签, and shows its page when a ViewPager is bound
     */
    public void setCurrentTab(int position) {
        mCurrentTab = position;
        // The page moves only for a valid page index, but mCurrentTab is set anyway. An index with
        // no tab view leaves every tab unhighlighted.
        if (mViewPager != null && mViewPager.getAdapter() != null
                && position >= 0 && position < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position);
        }
        updateTabSelection();
    }

    // 添加标签
    public void addTab(String title) {
        mTitles.add(title);
        notifyDataSetChanged();
    }

    public void addNewTab(String title) {
        addTab(title);
    }

    // 修改标签名; an out-of-range position is ignored
    public void setTabName(int position, String title) {
        if (position < 0 || position >= mTitles.size()) return;
        mTitles.set(position, title);
        notifyDataSetChanged();
    }

    // 删除标签; an out-of-range position is ignored
    public void removeTabAt(int position) {
        if (position < 0 || position >= mTitles.size()) return;
        mTitles.remove(position);
        // Example: with 3 titles and tab 2 current, removing index 2 leaves 2 titles, so
        // mCurrentTab drops to 1. Removing the only title sets it to 0. With a pager bound,
        // notifyDataSetChanged may then replace it with the pager's item.
        if (mCurrentTab >= mTitles.size()) mCurrentTab = Math.max(0, mTitles.size() - 1);
        notifyDataSetChanged();
    }

    // 清空标签; the caller rebuilds them with notifyDataSetChanged
    public void clear() {
        // The old tab views stay on screen until notifyDataSetChanged runs.
        mTitles.clear();
        mCurrentTab = 0;
    }

    /**
     * 按 mTitles 重建标签
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // 12dp of horizontal padding converted to pixels, e.g. 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < mTitles.size(); i++) {
            // Each handler captures its index when it is built. The handlers stay correct only
            // because every title change rebuilds all tabs.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mTitles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> setCurrentTab(position));
            tab.setOnLongClickListener(v -> {
                // Returning false without a listener lets the long press fall through to default
                // handling.
                if (mOnTabLongClickListener == null) return false;
                mOnTabLongClickListener.click(v, position);
                return true;
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (mViewPager != null && mTitles.size() > 0) {
            // With a pager bound, the pager's item wins and is clamped to the last tab. For
            // example, pager item 4 with 3 titles gives tab 2.
            mCurrentTab = Math.min(mViewPager.getCurrentItem(), mTitles.size() - 1);
        }
        updateTabSelection();
    }

    private void updateTabSelection() {
        int selected = ContextCompat.getColor(getContext(), R.color.select);
        int normal = ContextCompat.getColor(getContext(), R.color.text);
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setSelected(i == mCurrentTab);
            tab.setTextColor(i == mCurrentTab ? selected : normal);
        }
        // 滚动到选中的标签
        final View cur = mTabsContainer.getChildAt(mCurrentTab);
        if (cur != null) {
            // Posted so that left and width are read after layout. The scroll x centres the tab:
            // left 300, bar 400 and tab 100 give 150. Tabs near the start clamp to 0.
            post(() -> smoothScrollTo(Math.max(0, cur.getLeft() - (getWidth() - cur.getWidth()) / 2), 0));
        }
    }
}
