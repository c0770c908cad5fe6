/*
 * Wires a CardEditActivity to its inflated layout. The constructor looks up each required view in
 * source and stores four of them in the activity's fields. It also attaches listeners that pass
 * clicks, and one long click, to the activity's onClick and onLongClick. unbind later drops the
 * activity reference and clears those fields, but the listeners stay on the views.
 */
package cn.wellalix.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class CardEditActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private CardEditActivity target;

  public CardEditActivity_ViewBinding(final CardEditActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from source, and castView throws if the view is
    // not an EdListView; the quoted text names the field in that error.
    target.listAttr = Utils.castView(Utils.findRequiredView(source, R.id.listAttr, "field 'listAttr'"), R.id.listAttr, "field 'listAttr'", EdListView.class);
    target.frameValue = Utils.findRequiredView(source, R.id.frameValue, "field 'frameValue'");
    target.listValue = Utils.castView(Utils.findRequiredView(source, R.id.listValue, "field 'listValue'"), R.id.listValue, "field 'listValue'", ListView.class);
    // The field frameBnr is filled from the view whose id is frameNrz.
    target.frameBnr = Utils.findRequiredView(source, R.id.frameNrz, "field 'frameBnr'");
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handed on, so a quick double tap calls onClick once.
    Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(source, R.id.btnSave, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(source, R.id.btnMore, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View viewAddValue;
    viewAddValue = Utils.findRequiredView(source, R.id.btnAddValue, "method 'onClick' and method 'onLongClick'");
    viewAddValue.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    viewAddValue.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        // Returning true consumes the long press, so the button does not also deliver a click when
        // released.
        return true;
      }
    });
    Utils.findRequiredView(source, R.id.btnEditNrz, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CardEditActivity target = this.target;
    // A second unbind fails at once because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listAttr = null;
    target.frameValue = null;
    target.listValue = null;
    target.frameBnr = null;
  }
}
