/*
 * Binds a list view and a search text field under the root view to an ExtensionsPage. Clicks on
 * the back, more and clear-search buttons go to the page's single onClick. The buttons are held
 * only here, so unbind can remove their listeners after nulling the page's fields. Calling unbind
 * a second time throws.
 */
package cn.wellalix.page.extensions_fq;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.IListView;

public final class ExtensionsPage_ViewBinding implements Unbinder {
  private ExtensionsPage target;

  private View btnBackView;
  private View btnMoreView;
  private View btnClearRetrievalView;

  public ExtensionsPage_ViewBinding(final ExtensionsPage target, View source) {
    this.target = target;

    View view;
    // The list is typed as the IListView interface. The lookup fails if the view with this id
    // cannot be cast to it.
    target.listData = Utils.findRequiredViewAsType(source, R.id.listData, "field 'listData'", IListView.class);
    target.editRetrieval = Utils.findRequiredViewAsType(source, R.id.editRetrieval, "field 'editRetrieval'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMore, "method 'onClick'");
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only this id is taken from cn.wellalix.R. The others use cn.nr19.mbrowser.R.
    view = Utils.findRequiredView(source, cn.wellalix.R.id.btnClearRetrieval, "method 'onClick'");
    btnClearRetrievalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExtensionsPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listData = null;
    target.editRetrieval = null;

    // Removing the listeners drops closures that capture the page, so these views no longer keep
    // it reachable.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
    btnClearRetrievalView.setOnClickListener(null);
    btnClearRetrievalView = null;
  }
}
