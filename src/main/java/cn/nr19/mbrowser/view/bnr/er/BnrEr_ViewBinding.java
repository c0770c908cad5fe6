/*
 * Connects a BnrEr to its layout: the constructor finds six EditTexts and one LinearLayout by id
 * under the source view, stores them in the target's fields, and sends clicks on the add, save and
 * more buttons to the target's single onClick through debouncing listeners. The three button views
 * are kept here so unbind can remove their listeners, and unbind also clears every field it set.
 */
package cn.nr19.mbrowser.view.bnr.er;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public class BnrEr_ViewBinding implements Unbinder {
  private BnrEr target;

  private View viewFnAdd;

  private View viewSave;

  private View viewMore;

  public BnrEr_ViewBinding(BnrEr target) {
    // BnrEr is passed as the View argument, so the lookups search beneath the target itself.
    this(target, target);
  }

  public BnrEr_ViewBinding(final BnrEr target, View source) {
    this.target = target;

    View view;
    // Every lookup is required: a missing id or a view of the wrong type throws, naming the quoted
    // field, so the layout must supply all ten ids.
    target.mName = Utils.findRequiredViewAsType(source, R.id.bnr_er_name, "field 'mName'", EditText.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.bnr_er_info, "field 'mInfo'", EditText.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.bnr_er_version, "field 'mVersion'", EditText.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.bnr_er_author, "field 'mAuthor'", EditText.class);
    target.mZ = Utils.findRequiredViewAsType(source, R.id.bnr_er_z, "field 'mZ'", EditText.class);
    target.mKeyword = Utils.findRequiredViewAsType(source, R.id.bnr_er_keyword, "field 'mKeyword'", EditText.class);
    // mFnFrame is bound as a LinearLayout, so this id must belong to a LinearLayout or a subclass.
    target.mFnFrame = Utils.findRequiredViewAsType(source, R.id.bnr_er_fn_frame, "field 'mFnFrame'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bnr_er_fn_add, "method 'onClick'");
    viewFnAdd = view;
    // The three buttons share one target method, so onClick must branch on the view it is given.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bnr_er_save, "method 'onClick'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bnr_er_more, "method 'onClick'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BnrEr target = this.target;
    // Because target is cleared before anything else, calling unbind a second time throws rather
    // than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mInfo = null;
    target.mVersion = null;
    target.mAuthor = null;
    target.mZ = null;
    target.mKeyword = null;
    target.mFnFrame = null;

    // Removing the listeners breaks the path from the button views back to the target.
    viewFnAdd.setOnClickListener(null);
    viewFnAdd = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
  }
}
