/*
 * Binds NetEr's list view, panel frame and two text inputs to views looked up by ID in the given
 * source view, so all four fields are set once the constructor returns; findRequiredView throws
 * when an ID has no view.
 */
package cn.wellalix.utils.net.netbug;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class NetEr_ViewBinding implements Unbinder {
  public NetEr_ViewBinding(NetEr target, View source) {
    target.listView = Utils.castView(
        Utils.findRequiredView(source, R.id.listView, "field 'listView'"), 
        R.id.listView, "field 'listView'", EdListView.class);
    target.framePn = Utils.findRequiredView(source, R.id.framePn, "field 'framePn'");
    target.tdPnStart = Utils.castView(
        Utils.findRequiredView(source, R.id.tdPnStart, "field 'tdPnStart'"), 
        R.id.tdPnStart, "field 'tdPnStart'", EditText.class);
    // The field is named tdPnraise but is bound to the ID spelled tdPnRaise, so renaming either
    // one must keep this pairing.
    target.tdPnraise = Utils.castView(
        Utils.findRequiredView(source, R.id.tdPnRaise, "field 'tdPnraise'"), 
        R.id.tdPnRaise, "field 'tdPnraise'", EditText.class);
  }

  @Override
  public void unbind() {
  }
}
