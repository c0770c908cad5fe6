/*
 * Extends GSY's StandardGSYVideoPlayer with an empty-control layout and forwards each onError and
 * onInfo call to one optional OnListener. The surface-move handler clears the seek, volume and
 * brightness flags instead of calling super, so drags never adjust them. A double tap does
 * nothing, and kill just calls release.
 */
package cn.nr19.mbrowser.view.main.pageview.video.ijk;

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

    public interface OnListener{

        void onError(int what, int extra);

        void onInfo(int what, int extra);
    }

    /**
     * A single listener receives both error and info calls; while it is null the calls stop at the
     * superclass.
     */
    protected OnListener nErrorListener;

    public void setOnErrorListener(OnListener listener){
        nErrorListener = listener;
    }

    /**
     * super runs first, so the listener sees the error only after the player's own handling.
     */
    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if(nErrorListener!=null){
            nErrorListener.onError(what,extra);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if(nErrorListener!=null){
            nErrorListener.onInfo(what,extra);
        }
    }

    @Override
    protected void touchDoubleUp() {

    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        //Prepared 的时候是否暂停
        mPauseBeforePrepared = false;
    }

    @Override
    public void releaseVideos() {
        super.releaseVideos();
    }

    /**
     * super is never called here; the three flags are forced off so no seek, volume or brightness
     * gesture can begin.
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        mChangePosition = false;
        mChangeVolume = false;
        mBrightness = false;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    public void kill(){
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.nplayer_ijkplayer_empty_control_video;
    }
}
