/*
 * Wires the views of an ExtensionStartJsonView layout into its fields and routes six add and hide
 * buttons to one onClick method. The constructor finds each view by id in source, casts it to the
 * field's type and stores it on target. findRequiredView throws if an id is missing from the
 * layout, and castView throws if the view has a different type. Each button gets a
 * DebouncingOnClickListener, which drops repeat clicks that come in quick succession, and then
 * passes the clicked view to target.onClick. unbind does nothing, so the fields stay set after it
 * is called.
 */
package cn.wellalix.exten.webextensions.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.IListView;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class ExtensionStartJsonView_ViewBinding implements Unbinder {

  public ExtensionStartJsonView_ViewBinding(final ExtensionStartJsonView target, View source) {
    // listAttr is cast to EdListView while listVar and listEvent are cast to IListView, so each
    // class here must match the type of the target field.
    target.listAttr = Utils.castView(Utils.findRequiredView(source, R.id.listAttr, "field 'listAttr'"), R.id.listAttr, "field 'listAttr'", EdListView.class);
    target.listVar = Utils.castView(Utils.findRequiredView(source, R.id.listVar, "field 'listVar'"), R.id.listVar, "field 'listVar'", IListView.class);
    target.listEvent = Utils.castView(Utils.findRequiredView(source, R.id.listEvent, "field 'listEvent'"), R.id.listEvent, "field 'listEvent'", IListView.class);
    // All six listeners call the same target.onClick, so that method can tell the buttons apart
    // only through the view it receives, for example its id.
    Utils.findRequiredView(source, R.id.btnAttrAdd, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    Utils.findRequiredView(source, R.id.btnAttrHide, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    Utils.findRequiredView(source, R.id.btnVarAdd, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    Utils.findRequiredView(source, R.id.btnVarHide, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    Utils.findRequiredView(source, R.id.btnEventAdd, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    Utils.findRequiredView(source, R.id.btnEventHide, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  public void unbind() {}
}
