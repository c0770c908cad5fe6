/*
 * Connects the tab strip and pager views of the inflated layout to the fields of an
 * MSouTabFragment, and clears those fields again on unbind. unbind can only run once.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.index;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;

public class MSouTabFragment_ViewBinding implements Unbinder {
  private MSouTabFragment target;

  public MSouTabFragment_ViewBinding(MSouTabFragment target, View source) {
    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", MViewPager.class);
  }

  @Override
  public void unbind() {
    MSouTabFragment target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.mPager = null;
  }
}
