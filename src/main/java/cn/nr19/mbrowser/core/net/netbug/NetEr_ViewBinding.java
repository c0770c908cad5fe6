/*
 * Butterknife-style binder: the constructor finds four views by id inside the source view and
 * stores them in the target's fields, failing if any is missing. unbind clears those fields and
 * drops the target.
 */
package cn.nr19.mbrowser.core.net.netbug;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.list_ed.EdListView;

public class NetEr_ViewBinding implements Unbinder {
  private NetEr target;

  public NetEr_ViewBinding(NetEr target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.net_er_list, "field 'mList'", EdListView.class);
    target.mPnSetup = Utils.findRequiredView(source, R.id.net_er_pn_frame, "field 'mPnSetup'");
    target.mPnStart = Utils.findRequiredViewAsType(source, R.id.net_er_pn_start, "field 'mPnStart'", EditText.class);
    target.mPnraise = Utils.findRequiredViewAsType(source, R.id.net_er_pn_raise, "field 'mPnraise'", EditText.class);
  }

  @Override
  public void unbind() {
    NetEr target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mPnSetup = null;
    target.mPnStart = null;
    target.mPnraise = null;
  }
}
