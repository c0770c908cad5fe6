/*
 * Binds the click targets of AboutVue's layout (qun, help, checkUpgrade, dashang, wx and ext) to
 * AboutVue.onClickd in the ButterKnife style. The constructor finds each view as a required view,
 * keeps a reference to it and sets a debouncing listener that passes the clicked view to
 * target.onClickd. unbind reverses this: it clears the target, removes every listener and drops
 * the view references. The binding can be cleared only once.
 */
package cn.nr19.mbrowser.view.main.pageview.url.system;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public final class AboutVue_ViewBinding implements Unbinder {
  private AboutVue target;

  private View qunView;

  private View helpView;

  private View checkUpgradeView;

  private View dashangView;

  private View wxView;

  private View extView;

  /**
   * Uses the target itself as the root for view lookups, so AboutVue must be a View.
   */
  public AboutVue_ViewBinding(AboutVue target) {
    this(target, target);
  }

  public AboutVue_ViewBinding(final AboutVue target, View source) {
    this.target = target;

    View view;
    // The description string names the bound method in the error ButterKnife raises when the id is
    // absent from the layout.
    view = Utils.findRequiredView(source, R.id.qun, "method 'onClickd'");
    qunView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickd(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "method 'onClickd'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickd(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkUpgrade, "method 'onClickd'");
    checkUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickd(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.dashang, "method 'onClickd'");
    dashangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickd(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx, "method 'onClickd'");
    wxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickd(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ext, "method 'onClickd'");
    extView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickd(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks the bindings as cleared, so a second unbind throws instead of failing on
    // the already-null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners matters because each anonymous listener holds the target, and the
    // views would otherwise keep it reachable.
    qunView.setOnClickListener(null);
    qunView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    checkUpgradeView.setOnClickListener(null);
    checkUpgradeView = null;
    dashangView.setOnClickListener(null);
    dashangView = null;
    wxView.setOnClickListener(null);
    wxView = null;
    extView.setOnClickListener(null);
    extView = null;
  }
}
