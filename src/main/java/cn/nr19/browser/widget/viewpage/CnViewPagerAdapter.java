/*
 * Feeds a ViewPager from a list of CnViewPagerItem entries, using each item's View itself as the
 * page key. addItem, add and removeTabPage each call notifyDataSetChanged. Because getItemPosition
 * answers POSITION_NONE, the pager then drops and re-instantiates every page, so the shown pages
 * follow the list. When rePositon is not -1, every position displays that one item.
 */
package cn.nr19.browser.widget.viewpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CnViewPagerAdapter extends PagerAdapter {

     private List<CnViewPagerItem> mTabPagers = new ArrayList<>();

     //-1 表示按位置显示，否则固定显示该页
     public int rePositon = -1;

     public CnViewPagerAdapter() {
          mTabPagers = new ArrayList<>();
     }

     /**
      * Keeps the caller's list itself, so later changes made to it appear here without notifying
      * the pager.
      */
     public CnViewPagerAdapter(List<CnViewPagerItem> tabPages) {
          this.mTabPagers = tabPages;
     }

     public void addItem(CnViewPagerItem item) {
          mTabPagers.add(item);
          notifyDataSetChanged();
     }

     public void add(CnViewPagerItem item) {
          addItem(item);
     }

     public int size() {
          return mTabPagers.size();
     }

     public CnViewPagerItem getItem(int index) {
          if(mTabPagers.size() > index) return mTabPagers.get(index);
          return null;
     }

     /**
      * Returns the live list; edits made through it skip notifyDataSetChanged.
      */
     public List<CnViewPagerItem> getList() {
          return mTabPagers;
     }

     public int getSize() {
          return mTabPagers.size();
     }

     public void removeTabPage(int index) {
          if(mTabPagers.isEmpty() || index >= mTabPagers.size()) return;
          mTabPagers.remove(index);
          notifyDataSetChanged();
     }

     @Override
     public int getCount() {
          return mTabPagers.size();
     }

     /**
      * Matches by identity because instantiateItem returns the page View itself as the key.
      */
     @Override
     public boolean isViewFromObject(View arg0, Object arg1) {
          return arg0 == arg1;
     }

     @Override
     public Object instantiateItem(ViewGroup container, int position) {

          View view = mTabPagers.get(position).view;
          // A View can have only one parent, so it is detached from any earlier container first;
          // otherwise addView would throw IllegalStateException.
          if(view.getParent()!=null){
               ViewGroup parent = (ViewGroup)view.getParent();
               if(parent != null) {
                    parent.removeView(view);
               }
          }

          if(rePositon == -1){
               // The two -1 values size the page as MATCH_PARENT in width and height.
               container.addView(mTabPagers.get(position).view,-1,-1);
               return mTabPagers.get(position).view;
          }

          container.addView(mTabPagers.get(rePositon).view,-1,-1);
          return mTabPagers.get(rePositon).view;


     }

     @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
          if(object instanceof View) {
               container.removeView((View) object);
          }
     }
     @Override
     public CharSequence getPageTitle(int position) {
          if(position >= mTabPagers.size()) return null;
          return mTabPagers.get(position).title;
     }


     @Override
     public int getItemPosition(Object object) {
          return POSITION_NONE;
     }
}
