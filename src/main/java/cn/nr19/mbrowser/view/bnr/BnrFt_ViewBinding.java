/*
 * Wires a BnrFt to its layout. Four views are looked up by id and stored in its fields, and five
 * buttons get click listeners. All five listeners call the same target.onClick(v), so that method
 * must tell the buttons apart by the view it receives. References to the buttons are kept so that
 * unbind can remove their listeners and clear the fields; a second unbind throws.
 */
package cn.nr19.mbrowser.view.bnr;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.i.YListView;

public class BnrFt_ViewBinding implements Unbinder {
  private BnrFt target;

  /**
   * Kept so that unbind can clear this button's listener.
   */
  private View viewBnrInputSend;

  private View viewBnrErBtFn;

  private View viewBnrErBtMute;

  private View viewBnrErBtAbout;

  private View viewBnrErBtReturn;

  public BnrFt_ViewBinding(final BnrFt target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, so a layout without
    // these views fails here.
    target.mData = Utils.findRequiredViewAsType(source, R.id.bnr_data, "field 'mData'", BnrDataView.class);
    target.mTipsList = Utils.findRequiredViewAsType(source, R.id.bnr_tipslist, "field 'mTipsList'", YListView.class);
    target.mInputEdit = Utils.findRequiredViewAsType(source, R.id.bnr_input, "field 'mInputEdit'", EditText.class);
    target.mClear = Utils.findRequiredViewAsType(source, R.id.bnr_input_clear, "field 'mClear'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bnr_input_send, "method 'onClick'");
    viewBnrInputSend = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // has run, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Same pattern as the send button: find the view, remember it, forward its clicks to onClick.
    view = Utils.findRequiredView(source, R.id.bnr_er_bt_fn, "method 'onClick'");
    viewBnrErBtFn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bnr_er_bt_mute, "method 'onClick'");
    viewBnrErBtMute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bnr_er_bt_about, "method 'onClick'");
    viewBnrErBtAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bnr_er_bt_return, "method 'onClick'");
    viewBnrErBtReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BnrFt target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mData = null;
    target.mTipsList = null;
    target.mInputEdit = null;
    target.mClear = null;

    // Listeners are removed before the references are dropped, so the buttons no longer hold the
    // target.
    viewBnrInputSend.setOnClickListener(null);
    viewBnrInputSend = null;
    viewBnrErBtFn.setOnClickListener(null);
    viewBnrErBtFn = null;
    viewBnrErBtMute.setOnClickListener(null);
    viewBnrErBtMute = null;
    viewBnrErBtAbout.setOnClickListener(null);
    viewBnrErBtAbout = null;
    viewBnrErBtReturn.setOnClickListener(null);
    viewBnrErBtReturn = null;
  }
}
