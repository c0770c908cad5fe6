/*
 * FrameLayout base that only declares the player frame, content frame and loading view for
 * subclasses; neither constructor creates or assigns them.
 */
package cn.nr19.mbrowser.view.main.pageview.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview.NPlayViewLoadingView;

public class NPlayerBlock extends FrameLayout {

    protected FrameLayout mPlayerFrame,mContentFrame; // 视频ui对象
    protected NPlayViewLoadingView mLoadingView;

    public NPlayerBlock(Context context) {
        super(context);
    }

    public NPlayerBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
