/*
 * Adapts ViewPager2-style page callbacks onto FragmentStatePagerAdapter for Vp: getItem and
 * getCount forward to createFragment and getItemCount, item ids are positions, and any change
 * refreshes the whole set.
 */
package cn.nr19.mbrowser.frame.window.vp2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Vp 的页卡适配器，以 ViewPager2 的写法提供页面：createFragment、getItemCount。
 * 页面列表改变后调用 notifyItemChanged（整体刷新）。
 */
public abstract class FragmentStateAdapter extends FragmentStatePagerAdapter {

    public FragmentStateAdapter(@NonNull Fragment fragment) {
        // Pages live in the given fragment's child fragment manager; only the current page's
        // fragment is resumed, the others stop at started.
        super(fragment.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();

    public long getItemId(int position) {
        return position;
    }

    public boolean containsItem(long itemId) {
        return itemId >= 0 && itemId < getItemCount();
    }

    public void notifyItemChanged(int position) {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Vp 把页面放在一个 FrameLayout 里
        View page = ((Fragment) object).getView();
        // Vp wraps each page in a holder, so the pager passes in the holder, and it must be the
        // fragment view's parent.
        return page != null && page.getParent() == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        for (int i = 0; i < getItemCount(); i++) {
            // Only a fragment that createFragment returns as the same instance keeps its index;
            // otherwise POSITION_NONE makes the pager drop that page on refresh.
            if (createFragment(i) == object) return i;
        }
        return POSITION_NONE;
    }
}
