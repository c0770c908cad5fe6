/*
 * Connects a BnrDataView to its layout. The constructor looks up four child views by id and stores
 * them in the view's fields, and unbind clears them again. findRequiredViewAsType throws if a view
 * is missing or has another type.
 */
package cn.nr19.mbrowser.view.bnr;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public class BnrDataView_ViewBinding implements Unbinder {
  private BnrDataView target;

  public BnrDataView_ViewBinding(BnrDataView target) {
    // The view itself is the root that is searched for its children.
    this(target, target);
  }

  public BnrDataView_ViewBinding(BnrDataView target, View source) {
    this.target = target;

    target.mMe = Utils.findRequiredViewAsType(source, R.id.bnr_data_me, "field 'mMe'", TextView.class);
    target.mFnName = Utils.findRequiredViewAsType(source, R.id.bnr_data_fn_name, "field 'mFnName'", TextView.class);
    target.mFnFrame = Utils.findRequiredViewAsType(source, R.id.bnr_data_fn_frame, "field 'mFnFrame'", FrameLayout.class);
    target.mFnProgress = Utils.findRequiredViewAsType(source, R.id.bnr_data_fn_progress, "field 'mFnProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BnrDataView target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMe = null;
    target.mFnName = null;
    target.mFnFrame = null;
    target.mFnProgress = null;
  }
}
