/*
 * Binds BatchSearchPage.mFrame to the contentFrame view of the inflated layout, and
 * findRequiredViewAsType fails if that view is missing or is not a FrameLayout. unbind clears the
 * field, and a second unbind throws.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public class BatchSearchPage_ViewBinding implements Unbinder {
  private BatchSearchPage target;

  @UiThread
  public BatchSearchPage_ViewBinding(BatchSearchPage target, View source) {
    this.target = target;

    target.mFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'mFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BatchSearchPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrame = null;
  }
}
