/*
 * Binds a NrzActivity to its layout. Two text views and an EdListView are stored in the activity's
 * fields, and seven buttons get debounced click listeners that all forward to the activity's
 * onClick. unbind releases the activity reference and clears the three fields, and throws if
 * called again.
 */
package cn.wellalix.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class NrzActivity_ViewBinding implements Unbinder {
  private NrzActivity target;

  public NrzActivity_ViewBinding(final NrzActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type; the quoted
    // text names the field in that message.
    target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
    target.ttType = Utils.castView(Utils.findRequiredView(source, R.id.ttType, "field 'ttType'"), R.id.ttType, "field 'ttType'", TextView.class);
    target.listVars = Utils.castView(Utils.findRequiredView(source, R.id.listVars, "field 'listVars'"), R.id.listVars, "field 'listVars'", EdListView.class);
    // Every button shares onClick, so the activity must branch on the clicked view; a rapid second
    // tap is dropped by the debouncing listener.
    Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(source, R.id.btnName, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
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
    Utils.findRequiredView(source, R.id.btnElementck, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    Utils.findRequiredView(source, R.id.btnHost, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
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
    Utils.findRequiredView(source, R.id.btnDebug, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NrzActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the null check above.
    this.target = null;

    // Listeners are not removed; they keep calling the captured activity if the views outlive this
    // binding.
    target.ttName = null;
    target.ttType = null;
    target.listVars = null;
  }
}
