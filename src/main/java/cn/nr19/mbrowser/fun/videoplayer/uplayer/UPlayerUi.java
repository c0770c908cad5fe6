/*
 * Abstract player view built on GSYVideoView that supplies the mplayer layout as its content and
 * overrides the base class's state, start, small-window, fullscreen-return, buffering and release
 * hooks with empty bodies, so those calls do nothing here unless a subclass overrides them again.
 */
package cn.nr19.mbrowser.fun.videoplayer.uplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.mbrowser.R;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public abstract class UPlayerUi extends GSYVideoView {

    private View mTopBack;
    private View mFootBack;

    public UPlayerUi(@NonNull Context context) {
        this(context, null);
    }

    public UPlayerUi(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context){
        super.init(context);
    }

    @Override
    public int getLayoutId() {
        // The base GSYVideoView takes its content layout from this id when it initialises.
        return R.layout.mplayer;
    }

    @Override
    protected void setStateAndUi(int state) {

    }

    @Override
    public void startPlayLogic(){

    }

    @Override
    protected void setSmallVideoTextureView() {

    }

    @Override
    public void onBackFullscreen() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    protected void releaseVideos() {

    }

    @Override
    //返回是否处理事件
    protected boolean backFromFull(Context context) {

        return false;
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        return null;
    }

    /**
     * A separate no-argument overload, distinct from the init(Context) override above.
     */
    protected void init(){

    }

}
