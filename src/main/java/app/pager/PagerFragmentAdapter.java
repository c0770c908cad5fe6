/*
 * Serves a ViewPager from the public fragments list; after changing that list, callers call
 * notifyDataSetChanged so the pager re-queries count, positions and items. Positions and ids both
 * come from the list contents, so a fragment keeps its page identity as long as the same instance
 * stays in the list.
 */
package app.pager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 给ViewPager Fragment 用的Adapter
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<>();


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        for (Fragment v : fragments) {
            if (v == object) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    public PagerFragmentAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        if (this.fragments.size() > position && position >= 0) {
            return this.fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }
}
