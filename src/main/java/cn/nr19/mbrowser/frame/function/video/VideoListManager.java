/*
 * Owns one VideoPlayListView built with the given listener and forwards the playlist,
 * next-episode, click and touch calls to it; show moves that single view into a chosen container.
 */
package cn.nr19.mbrowser.frame.function.video;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.u.view_list.i.IListItem;

import java.util.List;

//播放列表控制器
public class VideoListManager {

    private Context ctx;
    private VideoPlayListView mVideoPlayListView;
    private LinearLayout mFrame;


    public VideoListManager(Context ctx, VideoPlayListView.OnListener listener) {
        this.ctx = ctx;
        mVideoPlayListView = new VideoPlayListView(ctx,listener);
    }

    //是否有下一剧
    public boolean isNext(){
        return mVideoPlayListView.isNext();
    }
    //下一个剧集
    public void toNext(){
        // With no next episode, a message is shown and nothing else happens.
        if( !isNext() ){
            App.echo("没有下一集");
            return;
        }
        mVideoPlayListView.toNext();
    }

    //设置显示在哪
    public void show(LinearLayout parentFrame){
        // A repeated call with the same parent does nothing. Otherwise the old parent is emptied
        // entirely, which also detaches the list view, before the list view is added full-width to
        // the new parent and that parent is made visible.
        if( mFrame == parentFrame ) return;
        if( mFrame != null )
            //将与该组件冲突的组件移出
            mFrame.removeAllViews();
        //显示
        mFrame = parentFrame;
        parentFrame.addView(mVideoPlayListView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        parentFrame.setVisibility(View.VISIBLE);

    }

    //设置列表
    public void addPlayList(int i,String from, List<IListItem> urls){
        mVideoPlayListView.addPlayList(i,from, urls);
    }

    public void onClick(int source, int pos){
        mVideoPlayListView.onClickItem(source,pos);
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mVideoPlayListView.setOnTouchListener(onTouchListener);
    }
}
