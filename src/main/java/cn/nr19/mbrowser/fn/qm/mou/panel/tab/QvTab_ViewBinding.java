/*
 * Binds two child views into a QvTab. The constructor looks up qn_tab and qn_pager in the source
 * view and assigns them to target.mTab and target.mPager, checking each against the expected
 * widget type. unbind() drops the target and clears both fields.
 */
package cn.nr19.mbrowser.fn.qm.mou.panel.tab;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.wellalix.widget.vp.MViewPager;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;

public final class QvTab_ViewBinding implements Unbinder {
  private QvTab target;

  public QvTab_ViewBinding(QvTab target) {
    // Passing target as the source requires QvTab to be a View, and its own hierarchy is searched.
    this(target, target);
  }

  public QvTab_ViewBinding(QvTab target, View source) {
    this.target = target;

    target.mTab = Utils.findRequiredViewAsType(source, R.id.qn_tab, "field 'mTab'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.qn_pager, "field 'mPager'", MViewPager.class);
  }

  @Override
  public void unbind() {
    QvTab target = this.target;
    // A second unbind() call throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.mPager = null;
  }
}
