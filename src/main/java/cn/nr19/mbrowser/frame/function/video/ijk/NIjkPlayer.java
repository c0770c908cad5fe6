/*
 * A GSY standard video player that keeps the base class's error and info handling and then
 * forwards both events to one optional listener. It uses an empty-control layout, does nothing on
 * a double tap and turns off screen-drag gestures, so the hosting view supplies the controls.
 * kill() only calls release().
 */
package cn.nr19.mbrowser.frame.function.video.ijk;

import android.content.Context;

import cn.nr19.mbrowser.R;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class NIjkPlayer extends StandardGSYVideoPlayer {

    public NIjkPlayer(Context context) {
        super(context);
    }

    @Override
    public void changeTextureViewShowType() {
        super.changeTextureViewShowType();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    public interface OnListener {
        void onError(int type , int sub);
        void onInfo(int type , int extra);
    }

    /**
     * Receives both onError and onInfo despite its name; when it is null, events are not
     * forwarded.
     */
    protected OnListener nErrorListener;

    public void setOnErrorListener(OnListener nErrorListener){
        this.nErrorListener = nErrorListener;
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // Forwarded after super, so the base player has already reacted when the listener runs.
        if(nErrorListener!=null) nErrorListener.onError(what, extra);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if(nErrorListener!=null) nErrorListener.onInfo(what, extra);
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        // Cleared after the base pause runs, so the flag is false whenever this method returns.
        mPauseBeforePrepared = false;
    }

    @Override
    public void releaseVideos() {
        super.releaseVideos();
    }

    @Override
    protected void touchDoubleUp() {

    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        // Super is not called and all three gesture flags are forced false, so a drag on the
        // surface enters none of those drag modes here.
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nplayer_ijkplayer_empty_control_video;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    public void kill(){
        release();
    }

}
