/*
 * Binds a video page layout into a VideoPage. Sixteen looked-up views are stored in the target's
 * fields, and eight views forward taps to target.onClick. Five of those eight are both stored and
 * clickable, and three are click-only. Everything happens in the constructor in declaration order.
 * Any absent id or wrong view class throws at that point, leaving the remaining fields null.
 */
package cn.wellalix.page.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.wellalix.page.videoplayer.list.PlayListView;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.YListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class VideoPage_ViewBinding implements Unbinder {
  public VideoPage_ViewBinding(VideoPage target, View source) {
    target.frameDf = Utils.castView(Utils.findRequiredView(source, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
    // Typed as ViewGroup, so any container class placed at frameInfo in the layout passes the
    // cast.
    target.frameInfo = Utils.castView(Utils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
    target.ttTitle = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
    target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
    View view;
    // The view is looked up once and then serves both as the field value and as the listener's
    // host, so the field and the clickable view are always the same object.
    view = Utils.findRequiredView(source, R.id.ttInfo, "field 'ttInfo' and method 'onClick'");
    target.ttInfo = Utils.castView(view, R.id.ttInfo, "field 'ttInfo'", TextView.class);
    // Debouncing means rapid repeated taps on the info text reach onClick only once per handled
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgPic = Utils.castView(Utils.findRequiredView(source, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
    target.ttLink = Utils.castView(Utils.findRequiredView(source, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSpeed, "field 'btnSpeed' and method 'onClick'");
    target.btnSpeed = Utils.castView(view, R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ttBookmark, "field 'ttBookmark' and method 'onClick'");
    target.ttBookmark = Utils.castView(view, R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // framePlayMode must be a RadioGroup in the layout; any other class makes castView throw here.
    target.framePlayMode = Utils.castView(Utils.findRequiredView(source, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
    // The three list fields each expect a different list class (ListView, PlayListView,
    // YListView), so swapping their layout ids breaks the casts.
    target.listPlayCode = Utils.castView(Utils.findRequiredView(source, R.id.listPlayCode, "field 'listPlayCode'"), R.id.listPlayCode, "field 'listPlayCode'", ListView.class);
    target.listPlayList = Utils.castView(Utils.findRequiredView(source, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
    target.listItemCode = Utils.castView(Utils.findRequiredView(source, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", YListView.class);
    // The field ttItemCode is bound to the id ttPlayCodeUrl, so renaming either side means
    // changing this line, not just matching names.
    view = Utils.findRequiredView(source, R.id.ttPlayCodeUrl, "field 'ttItemCode' and method 'onClick'");
    target.ttItemCode = Utils.castView(view, R.id.ttPlayCodeUrl, "field 'ttItemCode'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.frameWebParser = Utils.castView(Utils.findRequiredView(source, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
    // The id and field name use non-ASCII letters, which Java accepts in identifiers as long as
    // the resource id and the target field keep the same spelling.
    view = Utils.findRequiredView(source, R.id.btn后台, "field 'btn后台' and method 'onClick'");
    target.btn后台 = Utils.castView(view, R.id.btn后台, "field 'btn后台'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btnBack, imgPlayCodeIcon and btnMlog get only a listener and no field, so the page cannot
    // reach these views through its members.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgPlayCodeIcon, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMlog, "method 'onClick'");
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
