/*
 * Binds the pager and the two arrow images of WindowFt to their fields and can clear them again
 * later. The constructor keeps target so that unbind can set the three fields back to null.
 */
package cn.wellalix.frame;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.wellalix.widget.vp.Vp;
import cn.nr19.mbrowser.R;

public final class WindowFt_ViewBinding implements Unbinder {
  private WindowFt target;

  public WindowFt_ViewBinding(WindowFt target, View source) {
    this.target = target;

    target.mVp = Utils.castView(Utils.findRequiredView(source, R.id.vp, "field 'mVp'"), R.id.vp, "field 'mVp'", Vp.class);
    // The leftImage id maps to mBackImage and the rightImage id maps to mForwardImage.
    target.mBackImage = Utils.castView(Utils.findRequiredView(source, R.id.leftImage, "field 'mBackImage'"), R.id.leftImage, "field 'mBackImage'", ImageView.class);
    target.mForwardImage = Utils.castView(Utils.findRequiredView(source, R.id.rightImage, "field 'mForwardImage'"), R.id.rightImage, "field 'mForwardImage'", ImageView.class);
  }

  public void unbind() {
    WindowFt target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind call finds null and throws
    // IllegalStateException at the check above.
    this.target = null;

    target.mVp = null;
    target.mBackImage = null;
    target.mForwardImage = null;
  }
}
