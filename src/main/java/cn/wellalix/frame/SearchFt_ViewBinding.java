/*
 * Binds the search screen's views to fields of SearchFt and sends three of them to onClick. For
 * btnClear, imgPic and btnSend, the same view is stored in a field and also given a
 * DebouncingOnClickListener that forwards to target.onClick, so a single lookup serves both. A
 * missing id makes findRequiredView throw, and a view of the wrong type makes castView throw.
 * unbind is empty, so fields and listeners stay in place after it runs.
 */
package cn.wellalix.frame;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.wellalix.frame.search.SearchDataTipsView;
import cn.wellalix.widget.vp.VerticalViewPager;
import cn.nr19.mbrowser.R;

public final class SearchFt_ViewBinding implements Unbinder {

  public SearchFt_ViewBinding(final SearchFt target, View source) {
    target.tdKeyword = Utils.castView(Utils.findRequiredView(source, R.id.tdKeyword, "field 'tdKeyword'"), R.id.tdKeyword, "field 'tdKeyword'", EditText.class);
    // This variable is reused by the three clickable views, and each block sets it again before
    // using it.
    View view;
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onClick'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The layout id is imgPic but the field is imgIcon, so onClick sees R.id.imgPic for this view.
    view = Utils.findRequiredView(source, R.id.imgPic, "field 'imgIcon' and method 'onClick'");
    target.imgIcon = Utils.castView(view, R.id.imgPic, "field 'imgIcon'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tipsViewPager = Utils.castView(Utils.findRequiredView(source, R.id.tipsViewPager, "field 'tipsViewPager'"), R.id.tipsViewPager, "field 'tipsViewPager'", VerticalViewPager.class);
    target.mHistory = Utils.castView(Utils.findRequiredView(source, R.id.search_history, "field 'mHistory'"), R.id.search_history, "field 'mHistory'", SearchDataTipsView.class);
    // mCopyTips is stored as a plain View with no cast, so whatever view type sits at
    // search_copytips is accepted.
    target.mCopyTips = Utils.findRequiredView(source, R.id.search_copytips, "field 'mCopyTips'");
  }

  public void unbind() {}
}
