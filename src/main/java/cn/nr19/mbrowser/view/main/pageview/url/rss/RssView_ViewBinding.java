/*
 * Binds RssView's list and refresh views and sends taps on the return, more and search buttons to
 * RssView.onClick. Each button is kept so that unbind can detach its listener. Construction looks
 * up the views by id in source and throws if one is missing. unbind clears the target's fields and
 * the listeners, and a second unbind throws IllegalStateException.
 */
package cn.nr19.mbrowser.view.main.pageview.url.rss;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.i.IListView;

public class RssView_ViewBinding implements Unbinder {
  private RssView target;

  private View returnView;

  private View moreView;

  private View searchView;

  public RssView_ViewBinding(RssView target) {
    // Uses the target as the source, so views are searched among RssView's own children.
    this(target, target);
  }

  public RssView_ViewBinding(final RssView target, View source) {
    this.target = target;

    View view;
    target.mItemList = Utils.findRequiredViewAsType(source, R.id.rss_list, "field 'mItemList'", IListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rss_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.rss_bt_return, "method 'onClick'");
    returnView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a burst of taps calls onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rss_bt_more, "method 'onClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rss_bt_search, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RssView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemList = null;
    target.mRefreshLayout = null;

    returnView.setOnClickListener(null);
    returnView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
