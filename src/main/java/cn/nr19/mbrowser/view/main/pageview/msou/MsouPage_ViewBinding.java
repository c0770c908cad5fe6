/*
 * Connects the contentFrame view to MsouPage.mFrame when constructed; findRequiredViewAsType fails
 * if the view is absent. unbind nulls the field.
 */
package cn.nr19.mbrowser.view.main.pageview.msou;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public class MsouPage_ViewBinding implements Unbinder {
  private MsouPage target;

  public MsouPage_ViewBinding(MsouPage target, View source) {
    this.target = target;

    target.mFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'mFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MsouPage target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrame = null;
  }
}
