/*
 * Connects a VideoPlayerView to the views inside source: each line finds a required view by
 * resource id, casts it to the field's type and stores it in that field of target.
 * Utils.findRequiredView throws IllegalStateException when the id is absent, and castView throws
 * it when the view has a different type; the quoted description appears in that message. Lookups
 * run in order, so the first missing view stops the rest.
 */
package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.wellalix.page.videoplayer.list.PlayListView;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.YListView;

public class VideoPlayerView_ViewBinding implements Unbinder {
  public VideoPlayerView_ViewBinding(VideoPlayerView target, View source) {
    // The field name and the resource id differ here: frameDf is filled from the frameDfPlayer id.
    target.frameDf = Utils.castView(Utils.findRequiredView(source, R.id.frameDfPlayer, "field 'frameDf'"), R.id.frameDfPlayer, "field 'frameDf'", FrameLayout.class);
    target.frameInfo = Utils.castView(Utils.findRequiredView(source, R.id.frameInfo, "field 'frameInfo'"), R.id.frameInfo, "field 'frameInfo'", ViewGroup.class);
    target.ttTitle = Utils.castView(Utils.findRequiredView(source, R.id.ttTitle, "field 'ttTitle'"), R.id.ttTitle, "field 'ttTitle'", TextView.class);
    target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);
    target.ttInfo = Utils.castView(Utils.findRequiredView(source, R.id.ttInfo, "field 'ttInfo'"), R.id.ttInfo, "field 'ttInfo'", TextView.class);
    target.imgPic = Utils.castView(Utils.findRequiredView(source, R.id.imgPic, "field 'imgPic'"), R.id.imgPic, "field 'imgPic'", ImageView.class);
    target.ttLink = Utils.castView(Utils.findRequiredView(source, R.id.ttLink, "field 'ttLink'"), R.id.ttLink, "field 'ttLink'", TextView.class);
    target.btnSpeed = Utils.castView(Utils.findRequiredView(source, R.id.btnSpeed, "field 'btnSpeed'"), R.id.btnSpeed, "field 'btnSpeed'", TextView.class);
    target.ttBookmark = Utils.castView(Utils.findRequiredView(source, R.id.ttBookmark, "field 'ttBookmark'"), R.id.ttBookmark, "field 'ttBookmark'", TextView.class);
    target.framePlayMode = Utils.castView(Utils.findRequiredView(source, R.id.framePlayMode, "field 'framePlayMode'"), R.id.framePlayMode, "field 'framePlayMode'", RadioGroup.class);
    // These three lists are cast to their own list classes, so the layout must declare views of
    // those classes or their subclasses under these ids.
    target.listPlaySource = Utils.castView(Utils.findRequiredView(source, R.id.listPlaySource, "field 'listPlaySource'"), R.id.listPlaySource, "field 'listPlaySource'", ListView.class);
    target.listPlayList = Utils.castView(Utils.findRequiredView(source, R.id.listPlayList, "field 'listPlayList'"), R.id.listPlayList, "field 'listPlayList'", PlayListView.class);
    target.listItemCode = Utils.castView(Utils.findRequiredView(source, R.id.listItemCode, "field 'listItemCode'"), R.id.listItemCode, "field 'listItemCode'", YListView.class);
    // ttItemCode is filled from the ttPlayCodeUrl id, not one named after the field.
    target.ttItemCode = Utils.castView(Utils.findRequiredView(source, R.id.ttPlayCodeUrl, "field 'ttItemCode'"), R.id.ttPlayCodeUrl, "field 'ttItemCode'", TextView.class);
    target.frameWebParser = Utils.castView(Utils.findRequiredView(source, R.id.frameWebParser, "field 'frameWebParser'"), R.id.frameWebParser, "field 'frameWebParser'", FrameLayout.class);
  }

  /**
   * Empty, so after unbinding every field of target still points at its view.
   */
  @Override
  public void unbind() {
  }
}
