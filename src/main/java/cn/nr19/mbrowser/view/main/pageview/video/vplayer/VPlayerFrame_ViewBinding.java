/*
 * ButterKnife binding for VPlayerFrame: it assigns the frame's annotated view fields from views
 * found by id under a source view and routes clicks on five views to onMoreClick, onClick or
 * playOnClick. unbind clears those fields, detaches the click listeners and can run only once.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.view_list.i.YListView;

public class VPlayerFrame_ViewBinding implements Unbinder {
  private VPlayerFrame target;

  /**
   * The clicked views are kept so that unbind can remove their listeners later.
   */
  private View floatButtonView;

  private View videoTitleView;

  private View moreButtonView;

  private View showInfoView;

  private View hidePlayCodeView;

  public VPlayerFrame_ViewBinding(VPlayerFrame target) {
    // Binding against the frame itself means every id is looked up inside the frame's own inflated
    // layout.
    this(target, target);
  }

  public VPlayerFrame_ViewBinding(final VPlayerFrame target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is missing or the
    // view has the wrong type, so the layout must contain every bound id.
    target.mPlayFrame = Utils.findRequiredViewAsType(source, R.id.playerFrame, "field 'mPlayFrame'", FrameLayout.class);
    target.mParserWebFrame = Utils.findRequiredViewAsType(source, R.id.parserDiv, "field 'mParserWebFrame'", FrameLayout.class);
    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.videoSlidingTab, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.video_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mBookmarkButton = Utils.findRequiredViewAsType(source, R.id.bookmarkButton, "field 'mBookmarkButton'", TextView.class);
    // floatButton both fills mFloatButton and sends clicks to onMoreClick, which tells it apart
    // from moreButton by id.
    view = Utils.findRequiredView(source, R.id.floatButton, "field 'mFloatButton' and method 'onMoreClick'");
    target.mFloatButton = Utils.castView(view, R.id.floatButton, "field 'mFloatButton'", TextView.class);
    floatButtonView = view;
    // DebouncingOnClickListener ignores further clicks until its reset runs, so a quick double tap
    // triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMoreClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoTitle, "field 'mTitle' and method 'onClick'");
    target.mTitle = Utils.castView(view, R.id.videoTitle, "field 'mTitle'", TextView.class);
    videoTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.vplayerInfoTextView, "field 'mInfo'", TextView.class);
    target.mPlayCodeDiv = Utils.findRequiredView(source, R.id.playcodebox, "field 'mPlayCodeDiv'");
    target.mPlayCodeList = Utils.findRequiredViewAsType(source, R.id.playcodeList, "field 'mPlayCodeList'", YListView.class);
    target.mPlayCodeUrlText = Utils.findRequiredViewAsType(source, R.id.playCodeUrl, "field 'mPlayCodeUrlText'", TextView.class);
    target.mListFrame = Utils.findRequiredViewAsType(source, R.id.videoListFrame, "field 'mListFrame'", LinearLayout.class);
    // moreButton, showInfo and hidePlayCode have click handlers only and no field.
    view = Utils.findRequiredView(source, R.id.moreButton, "method 'onMoreClick'");
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMoreClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.showInfo, "method 'onClick'");
    showInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // VPlayerFrame.init later sets its own click listener on this same view, which replaces this
    // one.
    view = Utils.findRequiredView(source, R.id.hidePlayCode, "method 'playOnClick'");
    hidePlayCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playOnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    VPlayerFrame target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayFrame = null;
    target.mParserWebFrame = null;
    target.mSlidingTabLayout = null;
    target.mViewPager = null;
    target.mBookmarkButton = null;
    target.mFloatButton = null;
    target.mTitle = null;
    target.mInfo = null;
    target.mPlayCodeDiv = null;
    target.mPlayCodeList = null;
    target.mPlayCodeUrlText = null;
    target.mListFrame = null;

    // Listeners are removed so the views no longer hold references that lead back to the frame.
    floatButtonView.setOnClickListener(null);
    floatButtonView = null;
    videoTitleView.setOnClickListener(null);
    videoTitleView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    showInfoView.setOnClickListener(null);
    showInfoView = null;
    hidePlayCodeView.setOnClickListener(null);
    hidePlayCodeView = null;
  }
}
