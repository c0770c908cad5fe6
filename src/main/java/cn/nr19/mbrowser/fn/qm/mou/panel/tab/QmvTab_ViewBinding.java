/*
 * Puts the QmvTab's tab strip and pager, found by resource id, into its fields, and sets both
 * fields back to null on unbind.
 */
package cn.nr19.mbrowser.fn.qm.mou.panel.tab;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.wellalix.exten.qm.mou.panel.tab.QmvTab;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.wellalix.widget.vp.MViewPager;
import cn.nr19.mbrowser.R;

public final class QmvTab_ViewBinding implements Unbinder {
  private QmvTab target;

  public QmvTab_ViewBinding(QmvTab target) {
    // The target itself is used as the view root that the ids are searched under.
    this(target, target);
  }

  public QmvTab_ViewBinding(QmvTab target, View source) {
    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.qn_tab, "field 'mTab'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.qn_pager, "field 'mPager'", MViewPager.class);
  }

  @Override
  public void unbind() {
    QmvTab target = this.target;
    // A second unbind throws instead of passing silently, since the target is dropped on the first
    // one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.mPager = null;
  }
}
