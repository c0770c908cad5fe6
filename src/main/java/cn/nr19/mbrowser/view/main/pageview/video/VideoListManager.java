/*
 * Thin holder for one VideoPlayListView that forwards play-list calls to it and moves it into
 * whichever LinearLayout is passed to show.
 */
package cn.nr19.mbrowser.view.main.pageview.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.u.view_list.i.IListItem;

import java.util.List;

/*
视频播放列表
 */
public class VideoListManager {

    private VideoPlayListView mVideoPlayListView;
    private Context ctx;
    private LinearLayout mFrame;

    public VideoListManager(Context ctx,VideoPlayListView.OnListener listener) {
        this.ctx = ctx;
        mVideoPlayListView = new VideoPlayListView(ctx,listener);
    }

    public boolean isNext() {
        return mVideoPlayListView.isNext();
    }

    public void toNext() {
        // With no next item a message is shown instead of calling VideoPlayListView.toNext, which
        // assumes a next item exists.
        if(!isNext()) {
            App.echo("没有下一集");
            return;
        }
        mVideoPlayListView.toNext();
    }

    public void show(LinearLayout frame) {
        // Showing in the same frame again does nothing; switching frames clears every child of the
        // old frame, not only the list, before adding the list full width and wrap-height to the
        // new frame and making it visible.
        if(mFrame == frame)
            return;
        if(mFrame != null)
            mFrame.removeAllViews();
        mFrame = frame;
        frame.addView(mVideoPlayListView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.setVisibility(View.VISIBLE);
    }

    public void addPlayList(int sort, String name, List<IListItem> list) {
        mVideoPlayListView.addPlayList(sort,name,list);
    }

    public void onClick(int sort,int item) {
        mVideoPlayListView.onClickItem(sort,item);
    }

    public void setOnTouchListener(View.OnTouchListener nTouchListener) {
        mVideoPlayListView.setOnTouchListener(nTouchListener);
    }
}
