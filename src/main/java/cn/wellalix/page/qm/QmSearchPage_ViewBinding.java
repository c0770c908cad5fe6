package cn.wellalix.page.qm;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import cn.nr19.mbrowser.R;

import butterknife.internal.Utils;

public final class QmSearchPage_ViewBinding implements Unbinder {
  public QmSearchPage_ViewBinding(QmSearchPage target, View source) {
    // The layout must still hold tdKeyword as an EditText, but the result is never stored on
    // target.
    EditText keyword = Utils.castView(Utils.findRequiredView(source, R.id.tdKeyword, "field 'tdKeyword'"), R.id.tdKeyword, "field 'tdKeyword'", EditText.class);
    // binding always fails after the lookup
    throw null;
  }

  /**
   * Nothing is detached here; the fields and click listeners stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
