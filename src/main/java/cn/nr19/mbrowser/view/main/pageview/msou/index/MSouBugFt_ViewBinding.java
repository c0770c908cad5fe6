/*
 * Connects the views of an inflated layout to the fields of an MSouBugFt and sends clicks on the
 * sort button to its onClick method. unbind undoes this, and it can only run once, because it
 * clears target and throws on a second call.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.index;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.main.pageview.msou.index.list.MSouListView;

public class MSouBugFt_ViewBinding implements Unbinder {
  private MSouBugFt target;

  /**
   * Holds the sort button view so unbind can still detach its click listener after target.btSort
   * has been cleared.
   */
  private View btSortView;

  public MSouBugFt_ViewBinding(final MSouBugFt target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mMsg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'mMsg'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", MSouListView.class);
    View view;
    // A required lookup throws if the layout has no view with this id, so a layout change fails
    // here rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.btSort, "field 'btSort' and method 'onClick'");
    target.btSort = Utils.castView(view, R.id.btSort, "field 'btSort'", TextView.class);
    btSortView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession before it
    // forwards to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MSouBugFt target = this.target;
    // A second unbind lands here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mMsg = null;
    target.mIcon = null;
    target.mProgress = null;
    target.mList = null;
    target.btSort = null;

    btSortView.setOnClickListener(null);
    btSortView = null;
  }
}
