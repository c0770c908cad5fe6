/*
 * Binds ElementDebugView to its layout. Each view is found by id, the required fields are assigned
 * on the target, and six buttons route clicks to target.onClick. Routing goes through
 * ButterKnife's debouncing listener, which ignores a second click posted before the first is
 * handled. ButterKnife.bind(this) in the view's constructor creates this binding with the view as
 * its own source. unbind reverses the binding once, clearing fields and listeners, and throws if
 * called a second time.
 */
package cn.nr19.mbrowser.fn.old.page.webview.element_debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public class ElementDebugView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private ElementDebugView target;

  private View typeView;
  private View selectView;
  private View adView;
  private View fullView;
  private View exitView;
  private View patentView;

  public ElementDebugView_ViewBinding(ElementDebugView target) {
    this(target, target);
  }

  public ElementDebugView_ViewBinding(final ElementDebugView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.type, "field 'bt类型' and method 'onClick'");
    target.bt类型 = Utils.castView(view, R.id.type, "field 'bt类型'", TextView.class);
    typeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.select, "field 'bt选中' and method 'onClick'");
    target.bt选中 = Utils.castView(view, R.id.select, "field 'bt选中'", TextView.class);
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // tt代码 gets no click listener, so there is no stored view to clear for it later.
    target.tt代码 = Utils.findRequiredViewAsType(source, R.id.elementCode, "field 'tt代码'", TextView.class);
    // ad, full, exit and patent have no fields on the target and are kept here only so their
    // listeners can be detached.
    view = Utils.findRequiredView(source, R.id.ad, "method 'onClick'");
    adView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.full, "method 'onClick'");
    fullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.exit, "method 'onClick'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.patent, "method 'onClick'");
    patentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ElementDebugView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt类型 = null;
    target.bt选中 = null;
    target.tt代码 = null;

    // Removing the listeners means the button views no longer reference the target.
    typeView.setOnClickListener(null);
    typeView = null;
    selectView.setOnClickListener(null);
    selectView = null;
    adView.setOnClickListener(null);
    adView = null;
    fullView.setOnClickListener(null);
    fullView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    patentView.setOnClickListener(null);
    patentView = null;
  }
}
