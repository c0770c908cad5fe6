/*
 * Pager adapter that keeps fragments and their tab titles in two parallel lists indexed by page
 * position. add appends to both lists and notifies the pager; del removes the same index from
 * both. Because getItemPosition always reports unchanged positions, the pager does not re-place
 * fragments it has already created. Only the current fragment is resumed, as set by the behaviour
 * flag in the constructor.
 */
package cn.nr19.mbrowser.ui.page.core.tmp;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter_FragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> nList = new ArrayList<>();

    private List<String> nName = new ArrayList<>();

    /**
     * Returns the live backing list, so changes made through it bypass the title list and the
     * change notification.
     */
    public List<Fragment> getList(){
        return nList;
    }

    @SuppressLint("WrongConstant")
    public PageAdapter_FragmentStatePagerAdapter(@NonNull FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        return nList.get(i);
    }

    public Fragment get(int i) {
        return nList.get(i);
    }

    public void add(Fragment fragment) {
        add(null,fragment);
    }

    public void add(String name, Fragment fragment) {
        nList.add(fragment);
        if (name == null){
            // Unnamed fragments are titled by their 1-based position at insertion: the first gets
            // "1", the third "3", even if some earlier fragments were named.
            nName.add(Integer.toString(nList.size()));
        } else {
            nName.add(name);
        }
        this.notifyDataSetChanged();
    }

    public int size() {
        return getCount();
    }

    @Override
    public int getCount() {
        return nList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return nName.get(position);
    }

    public void del(int position) {
        // Both lists are updated to keep titles aligned with fragments; no change notification is
        // sent here.
        nList.remove(position);
        nName.remove(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every item as unchanged tells the pager to keep existing fragments at their
        // slots after notifyDataSetChanged.
        return POSITION_UNCHANGED;
    }
}
