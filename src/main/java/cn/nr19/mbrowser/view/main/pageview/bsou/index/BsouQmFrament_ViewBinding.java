/*
 * Connects BsouQmFrament's title view, two lists and two buttons to views found by id in a view
 * tree. Both buttons route clicks to the fragment's onClick, and unbind reverses everything once.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou.index;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListView;
import cn.nr19.u.view_list.i.IListView;

public class BsouQmFrament_ViewBinding implements Unbinder {
  private BsouQmFrament target;

  /**
   * Kept so unbind can detach the listener.
   */
  private View returnButton;

  private View bugButton;

  public BsouQmFrament_ViewBinding(final BsouQmFrament target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws, naming the field in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tt_title, "field 'mTitle'", TextView.class);
    target.mLeftList = Utils.findRequiredViewAsType(source, R.id.leftList, "field 'mLeftList'", IListView.class);
    target.mDataList = Utils.findRequiredViewAsType(source, R.id.rightList, "field 'mDataList'", QListView.class);
    view = Utils.findRequiredView(source, R.id.bt_return, "method 'onClick'");
    returnButton = view;
    // The debouncing listener drops a repeat click that comes right after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_bug, "method 'onClick'");
    bugButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BsouQmFrament target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mLeftList = null;
    target.mDataList = null;

    returnButton.setOnClickListener(null);
    returnButton = null;
    bugButton.setOnClickListener(null);
    bugButton = null;
  }
}
