/*
 * Binds DiaPage's tab strip and pager fields and routes exit clicks to its onClick, following
 * ButterKnife's Unbinder contract. ButterKnife.bind in DiaPage's constructor uses the two-argument
 * form with the inflated root; unbind clears the fields and the click listener and may run only
 * once.
 */
package cn.nr19.mbrowser.view.diapage.impl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;

public class DiaPage_ViewBinding implements Unbinder {
  private DiaPage target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View view7f08013e;

  @UiThread
  public DiaPage_ViewBinding(DiaPage target) {
    // Uses the dialog window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiaPage_ViewBinding(final DiaPage target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the view is missing or has another type.
    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.exit, "method 'onClick'");
    view7f08013e = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiaPage target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.mPager = null;

    view7f08013e.setOnClickListener(null);
    view7f08013e = null;
  }
}
