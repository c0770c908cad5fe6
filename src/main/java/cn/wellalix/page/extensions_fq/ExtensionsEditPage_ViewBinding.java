/*
 * Finds a drawer layout, a content frame, a file list view and a title text under the root view
 * and stores them on an ExtensionsEditPage. Clicks on the menu, more and save buttons go to the
 * page's onClick. Those three buttons are not stored on the page. Only this object holds them, so
 * unbind can remove their listeners. unbind clears exactly the fields and listeners set here, and
 * it may run only once.
 */
package cn.wellalix.page.extensions_fq;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.wellalix.R;
import cn.wellalix.extensions.webextensions.filelist.ExtensionsFileListView;

public final class ExtensionsEditPage_ViewBinding implements Unbinder {
  private ExtensionsEditPage target;

  private View btnMenuView;
  private View btnMoreView;
  private View btnSaveView;

  public ExtensionsEditPage_ViewBinding(final ExtensionsEditPage target, View source) {
    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerExtensionsEditing, "field 'mDrawerLayout'", DrawerLayout.class);
    // Ids come from two R classes, cn.wellalix.R and cn.nr19.mbrowser.R. Each id must exist in the
    // class named on its line.
    target.frameContent = Utils.findRequiredViewAsType(source, cn.nr19.mbrowser.R.id.frameContent, "field 'frameContent'", FrameLayout.class);
    target.listFileList = Utils.findRequiredViewAsType(source, R.id.listFileList, "field 'listFileList'", ExtensionsFileListView.class);
    target.ttTitle = Utils.findRequiredViewAsType(source, cn.nr19.mbrowser.R.id.ttTitle, "field 'ttTitle'", TextView.class);
    // The page has no field for this button, so there is no castView step. The view is kept only
    // so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.btnMenu, "method 'onClick'");
    btnMenuView = view;
    // The handler receives the clicked view, which lets one onClick serve all three buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, cn.nr19.mbrowser.R.id.btnMore, "method 'onClick'");
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, cn.nr19.mbrowser.R.id.btnSave, "method 'onClick'");
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExtensionsEditPage target = this.target;
    // A second call throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.frameContent = null;
    target.listFileList = null;
    target.ttTitle = null;

    btnMenuView.setOnClickListener(null);
    btnMenuView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
