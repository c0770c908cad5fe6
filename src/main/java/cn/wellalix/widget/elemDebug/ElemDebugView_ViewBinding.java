/*
 * Wires six buttons of the debug view to target.onClick through debounced listeners.
 * findRequiredView throws at bind time if any of those ids is missing from source.
 */
package cn.wellalix.widget.elemDebug;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

/**
 * Sends the clicks of ElemDebugView's buttons to the single target.onClick, which branches on view
 * id.
 */
public final class ElemDebugView_ViewBinding implements Unbinder {
  private ElemDebugView target;

  public ElemDebugView_ViewBinding(final ElemDebugView target, View source) {
    this.target = target;

    // Every id gets the same handler, so onClick must tell the buttons apart by the clicked view.
    int[] ids = {R.id.buttonAd, R.id.btnExit, R.id.buttonType, R.id.buttonPatent, R.id.buttonFullScreen, R.id.buttonSelete};
    for (int id : ids) {
      Utils.findRequiredView(source, id, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
