/*
 * Binds views under a root view to a SearchViewFragment's fields and routes clicks on the engine
 * icon, clear button and send button to the fragment's onClick. All lookups happen in the
 * constructor, so every id must exist in the given layout. unbind reverses this work once. The
 * three clickable views are also held here so their listeners can still be removed after the
 * fragment's fields are nulled.
 */
package cn.wellalix.frame.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.wellalix.R;
import cn.wellalix.widget.listview.ListView;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;

public final class SearchViewFragment_ViewBinding implements Unbinder {
  /**
   * This is null after unbind, which marks the binding as released.
   */
  private SearchViewFragment target;

  private View imgEngineView;
  private View btnClearView;
  private View btnSendView;

  public SearchViewFragment_ViewBinding(final SearchViewFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent. The description names the field and method so
    // the error shows what needed the view.
    view = Utils.findRequiredView(source, R.id.imgEngine, "field 'imgEngine' and method 'onClick'");
    target.imgEngine = Utils.castView(view, R.id.imgEngine, "field 'imgEngine'", ImageView.class);
    imgEngineView = view;
    // The listener captures the final target parameter, not the field, so it keeps reaching the
    // fragment until unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tdKeyword = Utils.findRequiredViewAsType(source, R.id.tdKeyword, "field 'tdKeyword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onClick'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageView.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The id is btnSend but the field is btnSender. The message text uses the field name.
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSender' and method 'onClick'");
    target.btnSender = Utils.castView(view, R.id.btnSend, "field 'btnSender'", TextView.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // frameBottom and listEngine take their ids from cn.nr19.mbrowser.R, unlike the other views
    // here.
    target.frameBottom = Utils.findRequiredView(source, cn.nr19.mbrowser.R.id.frameBottom, "field 'frameBottom'");
    target.listEngine = Utils.findRequiredViewAsType(source, cn.nr19.mbrowser.R.id.listEngine, "field 'listEngine'", ListView.class);
    target.engineViewPager = Utils.findRequiredViewAsType(source, R.id.engineViewPager, "field 'engineViewPager'", ViewPager.class);
    target.engineViewPagerTab = Utils.findRequiredViewAsType(source, R.id.engineViewPagerTab, "field 'engineViewPagerTab'", SlidingTabLayout.class);
  }

  @Override
  public void unbind() {
    SearchViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgEngine = null;
    target.tdKeyword = null;
    target.btnClear = null;
    target.btnSender = null;
    target.frameBottom = null;
    target.listEngine = null;
    target.engineViewPager = null;
    target.engineViewPagerTab = null;

    // Detaching drops the listener closures that hold the fragment, so the views no longer keep it
    // reachable.
    imgEngineView.setOnClickListener(null);
    imgEngineView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
