/*
 * Butter Knife binding for GlideInfo: the constructor looks up the list into target.mList and
 * sends clicks on the end button to target.onClick through a debouncing listener. unbind clears
 * both and may run only once.
 */
package cn.nr19.mbrowser.view.diapage.guide;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.i.IListView;

public class GlideInfo_ViewBinding implements Unbinder {
  private GlideInfo target;

  /**
   * Kept so unbind can remove the end button's click listener.
   */
  private View view7f080136;

  public GlideInfo_ViewBinding(final GlideInfo target, View source) {
    this.target = target;

    // Required lookups throw if the layout lacks the id, naming the field or method in the
    // message.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", IListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.end, "method 'onClick'");
    view7f080136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GlideInfo target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;

    view7f080136.setOnClickListener(null);
    view7f080136 = null;
  }
}
