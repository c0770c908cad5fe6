/*
 * Assigns BSouTabFrament's tab strip and pager fields from the inflated view by id, and
 * findRequiredViewAsType fails if either view is absent or of another type. unbind sets both
 * fields to null and throws IllegalStateException if it is called a second time.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou.index;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;

public class BSouTabFrament_ViewBinding implements Unbinder {
  private BSouTabFrament target;

  @UiThread
  public BSouTabFrament_ViewBinding(BSouTabFrament target, View source) {
    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTab'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", MViewPager.class);
  }

  @Override
  public void unbind() {
    BSouTabFrament target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the null check above catches any repeated
    // unbind.
    this.target = null;

    target.mTab = null;
    target.mPager = null;
  }
}
