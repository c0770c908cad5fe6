/*
 * Connects a CssToolsActivity to its layout. The progress bar and two text views go into the
 * activity's fields, and eight views get click listeners that forward to the activity's onClick.
 * Those eight include both stored text views and the title. unbind clears the three fields and the
 * stored activity, and may run only once.
 */
package cn.wellalix.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public final class CssToolsActivity_ViewBinding implements Unbinder {
  private CssToolsActivity target;

  public CssToolsActivity_ViewBinding(final CssToolsActivity target, View source) {
    this.target = target;

    // Throws if progress is missing or is not a ProgressBar; the quoted text names the field in
    // the error.
    target.mProgress = Utils.castView(Utils.findRequiredView(source, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'", ProgressBar.class);
    View viewSelect;
    // The view is looked up once and reused, so the field and its click listener refer to the same
    // object.
    viewSelect = Utils.findRequiredView(source, R.id.btnSelect, "field 'btnSelect' and method 'onClick'");
    target.btnSelect = Utils.castView(viewSelect, R.id.btnSelect, "field 'btnSelect'", TextView.class);
    viewSelect.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View viewItem;
    viewItem = Utils.findRequiredView(source, R.id.ttItem, "field 'ttItemName' and method 'onClick'");
    // The field is named ttItemName but holds the view with id ttItem.
    target.ttItemName = Utils.castView(viewItem, R.id.ttItem, "field 'ttItemName'", TextView.class);
    viewItem.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The title text is clickable too and reaches the same onClick as every button here, so
    // onClick must tell sources apart by the view passed in.
    Utils.findRequiredView(source, R.id.ttTitle, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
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
    Utils.findRequiredView(source, R.id.btnType, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(source, R.id.btnEdit, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(source, R.id.btnPatent, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CssToolsActivity target = this.target;
    // Calling unbind a second time throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields are cleared; the listeners keep the captured activity for as long as the views
    // hold them.
    target.mProgress = null;
    target.btnSelect = null;
    target.ttItemName = null;
  }
}
