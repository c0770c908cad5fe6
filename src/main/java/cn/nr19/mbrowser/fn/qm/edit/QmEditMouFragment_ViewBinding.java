/*
 * Connects QmEditMouFragment's view fields and click handlers to its layout. The constructor finds
 * each required view by id and stores it on the fragment. The sign, type and info-hide buttons all
 * call onInfoClick, while the attribute-hide button calls onAttrClick and then onHostClick on the
 * same tap. unbind clears the fields and listeners, and it can run only once per binding.
 */
package cn.nr19.mbrowser.fn.qm.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.list_ed.EdListView;

public class QmEditMouFragment_ViewBinding implements Unbinder {
  private QmEditMouFragment target;

  /**
   * References to the four clickable views are kept only so unbind can detach their listeners.
   */
  private View view7f080323;

  private View view7f0803aa;

  private View view7f0801a8;

  private View view7f080071;

  /**
   * Each field is looked up as a required view, so a missing id fails while the fragment binds
   * rather than later when the field is used.
   */
  public QmEditMouFragment_ViewBinding(final QmEditMouFragment target, View source) {
    this.target = target;

    View view;
    target.mSign = Utils.findRequiredViewAsType(source, R.id.sign, "field 'mSign'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", TextView.class);
    // The attribute container is stored as a plain View, so no type cast is checked for this
    // field.
    target.mAttrFrame = Utils.findRequiredView(source, R.id.attrdiv, "field 'mAttrFrame'");
    target.mAttrContentFrame = Utils.findRequiredViewAsType(source, R.id.attrFrame, "field 'mAttrContentFrame'", FrameLayout.class);
    target.mHostFrame = Utils.findRequiredViewAsType(source, R.id.hostFrame, "field 'mHostFrame'", LinearLayout.class);
    target.mHostList = Utils.findRequiredViewAsType(source, R.id.hostList, "field 'mHostList'", EdListView.class);
    target.mVarFrame = Utils.findRequiredViewAsType(source, R.id.varFrame, "field 'mVarFrame'", FrameLayout.class);
    target.mInterfaceFrame = Utils.findRequiredViewAsType(source, R.id.interfaceFrame, "field 'mInterfaceFrame'", LinearLayout.class);
    // Three separate buttons share onInfoClick, so that method has to tell them apart by the view
    // it receives.
    view = Utils.findRequiredView(source, R.id.signbt, "method 'onInfoClick'");
    view7f080323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.typebt, "method 'onInfoClick'");
    view7f0803aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.infoHide, "method 'onInfoClick'");
    view7f0801a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.attrHide, "method 'onAttrClick' and method 'onHostClick'");
    view7f080071 = view;
    // One tap runs both handlers in sequence: onAttrClick first, then onHostClick, each receiving
    // the same view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttrClick(p0);
        target.onHostClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    QmEditMouFragment target = this.target;
    // A second unbind finds target already null and throws, which guards against double release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSign = null;
    target.mType = null;
    target.mAttrFrame = null;
    target.mAttrContentFrame = null;
    target.mHostFrame = null;
    target.mHostList = null;
    target.mVarFrame = null;
    target.mInterfaceFrame = null;

    // Detaching each listener drops its reference to the fragment before the view reference itself
    // is cleared.
    view7f080323.setOnClickListener(null);
    view7f080323 = null;
    view7f0803aa.setOnClickListener(null);
    view7f0803aa = null;
    view7f0801a8.setOnClickListener(null);
    view7f0801a8 = null;
    view7f080071.setOnClickListener(null);
    view7f080071 = null;
  }
}
