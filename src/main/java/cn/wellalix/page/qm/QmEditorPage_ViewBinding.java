/*
 * Looks up an editor page's views in a layout and wires them into a QmEditorPage. Seven views are
 * stored in the target's fields. Eight buttons forward taps to the target's single onClick, and
 * two of those also forward long presses to onLongClick. All of this runs in the constructor, top
 * to bottom, so the target's fields are only usable after it returns. The first missing id or
 * mismatched view type throws, which leaves every later field and listener unset.
 */
package cn.wellalix.page.qm;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.IListView;
import cn.nr19.u.view.list.list_ed.EdListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds no state of its own; the constructor writes straight into the target, which must be
 * non-null because every line dereferences it.
 */
public final class QmEditorPage_ViewBinding implements Unbinder {
  public QmEditorPage_ViewBinding(QmEditorPage target, View source) {
    // The description string is only used in the exception message when the id is absent from
    // source or the view there is not a FrameLayout.
    target.mContentFrame = Utils.castView(Utils.findRequiredView(source, R.id.frameContent, "field 'mContentFrame'"), R.id.frameContent, "field 'mContentFrame'", FrameLayout.class);
    target.mDrawer = Utils.castView(Utils.findRequiredView(source, R.id.qm_editor_drawer, "field 'mDrawer'"), R.id.qm_editor_drawer, "field 'mDrawer'", DrawerLayout.class);
    // mInterface and mAttr must be EdListView in the layout, while the next three must be
    // IListView, or castView throws.
    target.mInterface = Utils.castView(Utils.findRequiredView(source, R.id.interfaceList, "field 'mInterface'"), R.id.interfaceList, "field 'mInterface'", EdListView.class);
    target.mAttr = Utils.castView(Utils.findRequiredView(source, R.id.qzInfoList, "field 'mAttr'"), R.id.qzInfoList, "field 'mAttr'", EdListView.class);
    target.listMou = Utils.castView(Utils.findRequiredView(source, R.id.listMou, "field 'listMou'"), R.id.listMou, "field 'listMou'", IListView.class);
    target.mValList = Utils.castView(Utils.findRequiredView(source, R.id.valList, "field 'mValList'"), R.id.valList, "field 'mValList'", IListView.class);
    target.mAssetsList = Utils.castView(Utils.findRequiredView(source, R.id.assetsList, "field 'mAssetsList'"), R.id.assetsList, "field 'mAssetsList'", IListView.class);
    // One local is reused for each button, which is safe because every listener reads the tapped
    // view from its own argument v, never from this variable.
    View view;
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onClick'");
    // DebouncingOnClickListener drops taps that arrive before a previous tap has been handled, so
    // a double tap on save calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btnRun and btnAddMou are the only views given both a click and a long-press listener.
    view = Utils.findRequiredView(source, R.id.btnRun, "method 'onClick' and method 'onLongClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click to onClick when the finger lifts.
        return true;
      }
    });
    // The remaining buttons all route to the same target.onClick, so the handler has only the view
    // it receives to tell them apart.
    view = Utils.findRequiredView(source, R.id.btnMenu, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddMou, "method 'onClick' and method 'onLongClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddVal, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHideInterface, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHideAttr, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addAssets, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nothing is detached here; the fields and click listeners stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
