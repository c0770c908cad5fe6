/*
 * Binds SearchFt's views from a root view and routes three clicks to its onClick. The constructor
 * looks up each required id, casts it and stores it in the target's field. It keeps the clickable
 * views so that unbind can detach their listeners. unbind clears every field and listener, and a
 * second call throws.
 */
package cn.nr19.mbrowser.view.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.search.engine.EngineView;
import cn.nr19.u.view_list.i.YListView;

public class SearchFt_ViewBinding implements Unbinder {
  private SearchFt target;

  private View inputIconView;
  private View inputClearView;
  private View inputSendView;

  public SearchFt_ViewBinding(SearchFt target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source. The quoted text names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.input_icon, "field 'mInputIcon' and method 'onClick'");
    target.mInputIcon = Utils.castView(view, R.id.input_icon, "field 'mInputIcon'", ImageView.class);
    inputIconView = view;
    // ButterKnife's DebouncingOnClickListener drops repeat taps that arrive before the previous
    // one has been handled, then forwards the click to SearchFt.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mInputEdit = Utils.findRequiredViewAsType(source, R.id.input_edit, "field 'mInputEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.input_clear, "field 'mInputClear' and method 'onClick'");
    target.mInputClear = Utils.castView(view, R.id.input_clear, "field 'mInputClear'", ImageView.class);
    inputClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.input_send, "field 'mSend' and method 'onClick'");
    target.mSend = Utils.castView(view, R.id.input_send, "field 'mSend'", TextView.class);
    inputSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTips = Utils.findRequiredViewAsType(source, R.id.input_tips, "field 'mTips'", YListView.class);
    target.mHistory = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'mHistory'", SearchHistoryView.class);
    target.mEngineList = Utils.findRequiredViewAsType(source, R.id.search_engine, "field 'mEngineList'", EngineView.class);
    // mCopyTips is a plain View, so no cast is needed.
    target.mCopyTips = Utils.findRequiredView(source, R.id.search_copytips, "field 'mCopyTips'");
  }

  @Override
  public void unbind() {
    SearchFt target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputIcon = null;
    target.mInputEdit = null;
    target.mInputClear = null;
    target.mSend = null;
    target.mTips = null;
    target.mHistory = null;
    target.mEngineList = null;
    target.mCopyTips = null;

    // Detaching the listeners stops the saved views from calling into the fragment after
    // unbinding.
    inputIconView.setOnClickListener(null);
    inputIconView = null;
    inputClearView.setOnClickListener(null);
    inputClearView = null;
    inputSendView.setOnClickListener(null);
    inputSendView = null;
  }
}
