/*
 * Binds WindowFt's pager and its two arrow images from the source view by id.
 * findRequiredViewAsType fails if a view is missing or has the wrong type. unbind clears those
 * fields.
 */
package cn.nr19.mbrowser.view.main.window;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.main.window.vp.Vp;

public class WindowFt_ViewBinding implements Unbinder {
  private WindowFt target;

  public WindowFt_ViewBinding(WindowFt target, View source) {
    this.target = target;

    target.mVp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mVp'", Vp.class);
    target.mBackImage = Utils.findRequiredViewAsType(source, R.id.leftImage, "field 'mBackImage'", ImageView.class);
    target.mForwardImage = Utils.findRequiredViewAsType(source, R.id.rightImage, "field 'mForwardImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    WindowFt target = this.target;
    // After the first unbind, target is null, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVp = null;
    target.mBackImage = null;
    target.mForwardImage = null;
  }
}
