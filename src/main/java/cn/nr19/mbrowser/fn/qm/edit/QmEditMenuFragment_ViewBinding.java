/*
 * Connects QmEditMenuFragment's annotated fields and click handler to the inflated layout. The
 * constructor looks up each required view by id, stores it on the fragment, and attaches debounced
 * click listeners that forward to onClick for the add-module, add-constant and add-asset buttons.
 * unbind undoes this once: it clears the fragment's fields and removes the listeners.
 */
package cn.nr19.mbrowser.fn.qm.edit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.list_ed.EdListView;

public class QmEditMenuFragment_ViewBinding implements Unbinder {
  private QmEditMenuFragment target;

  /**
   * The button views are kept so unbind can remove their listeners later.
   */
  private View view2131230808;

  private View view2131230810;

  private View viewAddAssets;

  /**
   * Each lookup is required, so a layout that lacks any of these ids fails here rather than
   * leaving a field null.
   */
  public QmEditMenuFragment_ViewBinding(final QmEditMenuFragment target, View source) {
    this.target = target;

    View view;
    target.mInterface = Utils.findRequiredViewAsType(source, R.id.interfaceList, "field 'mInterface'", EdListView.class);
    target.mAttr = Utils.findRequiredViewAsType(source, R.id.qzInfoList, "field 'mAttr'", EdListView.class);
    target.mMouList = Utils.findRequiredViewAsType(source, R.id.moulist, "field 'mMouList'", IListView.class);
    target.mValList = Utils.findRequiredViewAsType(source, R.id.valList, "field 'mValList'", IListView.class);
    target.mAssetsList = Utils.findRequiredViewAsType(source, R.id.assetsList, "field 'mAssetsList'", IListView.class);
    view = Utils.findRequiredView(source, R.id.addMou, "method 'onClick'");
    view2131230808 = view;
    // All three buttons share onClick, which tells them apart by view id; the debouncing listener
    // filters out rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addVal, "method 'onClick'");
    view2131230810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addAssets, "method 'onClick'");
    viewAddAssets = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clearing target first makes a second unbind call throw, so each binding can be released only
   * once.
   */
  @Override
  public void unbind() {
    QmEditMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInterface = null;
    target.mAttr = null;
    target.mMouList = null;
    target.mValList = null;
    target.mAssetsList = null;

    // Listeners are detached so the button views no longer hold a reference to the fragment.
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
    view2131230810.setOnClickListener(null);
    view2131230810 = null;
    viewAddAssets.setOnClickListener(null);
    viewAddAssets = null;
  }
}
