/*
 * Connects QmRunView's annotated fields and click handler to views found by id in a source view.
 * Each required view is looked up and cast to its field's type, failing with a message that names
 * the field if it is absent. The four buttons get debouncing listeners that all call
 * target.onClick. unbind reverses this once, clearing the fields and detaching the listeners.
 */
package cn.nr19.mbrowser.fn.qm;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

import com.google.android.material.appbar.AppBarLayout;

public class QmRunView_ViewBinding implements Unbinder {
  private QmRunView target;

  private View viewSearch;

  private View viewBookmark;

  private View viewMlog;

  private View viewReturn;

  /**
   * Binds against the target itself, because the layout is inflated into it.
   */
  public QmRunView_ViewBinding(QmRunView target) {
    this(target, target);
  }

  public QmRunView_ViewBinding(final QmRunView target, View source) {
    this.target = target;

    View view;
    // The descriptive string names the field in the exception thrown when the id is missing or the
    // view has the wrong type.
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppbar'", AppBarLayout.class);
    target.mHeadView = Utils.findRequiredView(source, R.id.headView, "field 'mHeadView'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btSearch, "field 'mSearch' and method 'onClick'");
    target.mSearch = Utils.castView(view, R.id.btSearch, "field 'mSearch'", ImageView.class);
    viewSearch = view;
    // The debouncing listener suppresses rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'mFrame'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btBookmark, "field 'mBookmark' and method 'onClick'");
    target.mBookmark = Utils.castView(view, R.id.btBookmark, "field 'mBookmark'", ImageView.class);
    viewBookmark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btMlog and btReturn have no field; only the view is kept so that unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.btMlog, "method 'onClick'");
    viewMlog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btReturn, "method 'onClick'");
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    QmRunView target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppbar = null;
    target.mHeadView = null;
    target.mTitle = null;
    target.mSearch = null;
    target.mFrame = null;
    target.mBookmark = null;

    // Detaching the listeners stops the buttons from holding the target through the anonymous
    // listener classes.
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewBookmark.setOnClickListener(null);
    viewBookmark = null;
    viewMlog.setOnClickListener(null);
    viewMlog = null;
    viewReturn.setOnClickListener(null);
    viewReturn = null;
  }
}
