/*
 * Video area that plays a URL with one of two engines at a time: an NPlayerView (ijk), or an X5
 * WebView that loads a bundled HTML page. setType creates the chosen engine inside mPlayerFrame,
 * kills the other, and replays the remembered URL and position. If no engine exists yet, start
 * picks one from the default-player setting. The name, playlist, full-screen and error listeners
 * are kept in fields and applied again whenever an ijk view is created, so they may be set before
 * or after the engine. isEndPage marks a closed page: kill sets it, and start pauses at once while
 * it is set.
 */
package cn.nr19.mbrowser.frame.function.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.function.video.event.OnVideoListener;
import cn.nr19.mbrowser.frame.function.video.ijk.NPlayerView;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.J;

import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.tencent.smtt.sdk.WebView;

/**
 * mbw的视频播放区域
 * 可以正常播放普通视频, 可以使用其他组件构成完成的播放器
 */
public class NPlayerBlock extends FrameLayout {

    //播放过程中的加载等信息显示区域
    protected NPlayerLoadingView mLoadingView;
    //主界面容器之一
    protected FrameLayout mContentFrame;
    //播放器父容器
    protected FrameLayout mPlayerFrame;
    //是否为结束页面
    public boolean isEndPage;

    public NPlayerBlock(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }


    public NPlayerBlock(Context context) {
        super(context);

        init();
    }

    //返回播放器控件
    public View getPlayerView(){
        // Null when no engine has been created; ijk is returned first if both fields are set.
        if( mIjk != null ) return mIjk;
        return mX5;
    }

    //返回播放器控件,并移除父类中所有,用于让其他控件继承该播放器
    public View getPlayerView2(){
        // Detaches the engine view from mPlayerFrame so a caller can add it to another parent;
        // addView would otherwise throw IllegalStateException because the view already has one.
        mPlayerFrame.removeAllViews();
        //播放器对象
        if( mIjk != null ) return mIjk;
        return mX5;
    }

    //初始化功能
    protected void  init(){
        // Inflated with a null root, then added as this block's child.
        mContentFrame = (FrameLayout) inflate(getContext(), R.layout.nplayerblock,null);

        //播放器控件父容器
        mPlayerFrame = mContentFrame.findViewById(R.id.nplayerBlockPlayerFrame);
        //加载信息控件
        mLoadingView = mContentFrame.findViewById(R.id.nPlayerBlockPlayerLoadingView);

        addView(mContentFrame);
    }

    //播放地址
    private String nCurPlayUrl;
    //播放标题
    private String nCurPlayName;
    //播放器 - ijk
    private NPlayerView mIjk;
    //播放器 - x5
    private WebView mX5;

    //视频列表控件
    protected VideoListManager nListManager;
    //装态改变监听
    private OnBooleanEvent nFullScreenStateChangeListener;
    //播放错误事件
    private OnVideoListener nVideoListener;
    //初始化ijk播放器
    private void ininIjkPlayer(){
        // A new view receives every stored setting, because the public setters only forward to an
        // ijk view that already exists.
        mIjk = new NPlayerView(getContext());
        mIjk.setName(nCurPlayName);
        if( nListManager != null )
            mIjk.setListManager(nListManager);
        // Called with the stored listener so it is wrapped again for this new view.
        setFullScreenStateChangeListener(nFullScreenStateChangeListener);
        setOnVideoErrorListener(nVideoListener);
        mPlayerFrame.addView(mIjk);
    }

    //初始化x5播放器
    private void ininX5Player(){
        mX5 = new WebView(getContext());
        mPlayerFrame.addView(mX5);
    }

    //设置播放器内核
    public void setType( int type ){
        // kill sets isEndPage to true, so the flag is saved here and restored after the swap: a
        // closed page stays closed and an open one stays open.
        boolean endPage = isEndPage;
        if( type == 1 ){
            // Only the other engine is killed first; kill releases whichever engine is present,
            // ijk before x5.
            if( mIjk != null ) kill();
            //使用x5内核
            ininX5Player();
        }else {
            if( mX5 != null ) kill();
            //使用ijk内核
            PlayerFactory.setPlayManager(IjkPlayerManager.class);
            ininIjkPlayer();
        }
        isEndPage = endPage;
        //如果playurl不为空,则继续播放
        if( !J.empty(nCurPlayUrl)){
            // Switching engines mid-playback resumes at nStartPlayPosition, the position last
            // passed to start, not at the current playback point.
            start(nCurPlayUrl,nStartPlayPosition);
        }
    }

    //开始播放
    protected int nStartPlayPosition; //开始播放的位置
    /**
     * Records url and pos for later engine switches, hides the tips, then plays on whichever
     * engine is present.
     */
    public void start( String url, int pos ){
        nCurPlayUrl = url;
        nStartPlayPosition = pos;
        //关闭加载文本
        showTips(null);

        if( mIjk != null ){
            //ijk播放器
            mIjk.nName = nCurPlayName;
            mIjk.startPlay(url,pos);
        }else
        if( mX5 != null ){
            //x5播放器
            String data=UFile.getAssets2String(getContext(),"playvideo.html");
            // Placeholders in the asset page are replaced with the HTML-escaped url and title, and
            // the player height is fixed at 230px.
            data = data.replace("xxxurlxxx",TextUtils.htmlEncode(url));
            data = data.replace("xxxtitlexxx",TextUtils.htmlEncode(nCurPlayName));
            data = data.replace("xxxheightxxx","230px");
            mX5.loadData(data,"text/html","utf-8");
            // The play() call is queued on the WebView and is skipped if, by then, the engine has
            // been destroyed or the page closed.
            mX5.post(() -> {
                if( mX5 != null && !isEndPage ) {
                    mX5.evaluateJavascript("document.getElementById(\"videoPlay\").play()", null);
                }
            });

        }else{
            //未开始前执行该方法时无视频源
            setType(MSetupUtils.get(MSetupNames.defaultPlayer, 0));
            // setType has just created an engine, so this call reaches the ijk or x5 branch.
            start(url,pos);
        }
        if( isEndPage ){
            //页面已处于关闭状态,立即暂停
            pause();
        }
    }

    //设置播放标题
    public void setName(String name) {
        // The name is stored even with no engine, for ininIjkPlayer and the x5 page to use later.
        if( mIjk != null ){
            mIjk.setName(name);
        }
        nCurPlayName = name;
    }

    //显示/关闭等待文本
    public void showTips( String text, View.OnClickListener onClickListener){
        // Non-empty text pauses playback and shows the loading view; empty or null text only hides
        // it. The listener makes the loading view show its retry button.
        mLoadingView.show(text, onClickListener );
        if( J.empty(text) ){
            mLoadingView.setVisibility(GONE);
        }else{
            //使用提示文本请完全关闭播放器
            pause();
            mLoadingView.setVisibility(VISIBLE);
        }
    }
    //显示/关闭等待文本
    public void showTips( String text){
        // Same as the two-argument form but without a retry button; start calls it with null to
        // clear the tips.
        mLoadingView.show(text);
        if( J.empty(text) ){
            mLoadingView.setVisibility(GONE);
        }else{
            //使用提示文本请完全关闭播放器
            pause();
            mLoadingView.setVisibility(VISIBLE);
        }
    }


    //添加播放列表
    public void setVideoListManager(VideoListManager manager){
        nListManager = manager;
        // Forwarded now if ijk exists; otherwise ininIjkPlayer applies it later.
        if( mIjk != null ) mIjk.setListManager(nListManager);
    }

    //设置全屏切换监听
    public void setFullScreenStateChangeListener(OnBooleanEvent e){
        nFullScreenStateChangeListener = e;

        // The ijk callback is wrapped: true moves the player into full screen and false leaves it,
        // then the caller's listener is told.
        if( mIjk != null ){
            mIjk.setOnFullScreenStateChangeListener(new OnBooleanEvent() {
                @Override
                public void end(boolean b) {
                    if( b ){
                        showCustomView();
                    }else {
                        hideCustomView();
                    }
                    if( e != null )
                        e.end(b);
                }
            });
        }

    }

    //显示全屏view
    private void showCustomView() {
        // mIjk is removed from mPlayerFrame first so Manager.startFullScreen can give it a new
        // parent.
        mPlayerFrame.removeAllViews();
        //获取播放分辨率
        //宽大于高方向为true
        boolean horizontal  = mIjk.getVideoWidth() >= mIjk.getVideoHeight();
        //开始进入全屏
        Manager.startFullScreen(mIjk, horizontal, isFullScreen -> {
            //退出全屏,将播放框移入播放框架
            if( !isFullScreen ){
                // On exit the view is put back into mPlayerFrame and restored to normal size
                // before the orientation is reset and the listener is told.
                mPlayerFrame.addView(mIjk);
                //恢复原大小
                mIjk.setFullScreen(isFullScreen,false);
            }
            //设置方向
            mIjk.setHorizontal(isFullScreen);
            if( nFullScreenStateChangeListener != null )
                nFullScreenStateChangeListener.end(isFullScreen);
        } );
    }
    //关闭全屏view
    private void hideCustomView() {
        //退出全屏,并返回竖版显示
        Manager.closeFullScreen();
    }

    //设置解析view
    public void setParserView() {
        // Ijk only; nothing happens with x5 or with no engine.
        if( mIjk != null )
            mIjk.setParserView();
    }

    //隐藏菜单
    public void hideMenu() {
        if( mIjk != null )
            mIjk.hideMenu();
    }

    //视频加载失败回调
    public void setOnVideoErrorListener(OnVideoListener callBack) {
        // Stored for ininIjkPlayer and forwarded now if ijk exists.
        nVideoListener = callBack;
        if( mIjk != null )
            mIjk.setOnVideoListener(callBack);
    }

    //恢复播放
    public void resume(){
        // Clears isEndPage so later start calls play instead of pausing; x5 resumes the WebView
        // and then calls play() in the page.
        isEndPage = false;
        if( mIjk != null ){
            mIjk.resume();
        }

        if( mX5 !=null ){
            //x5
            mX5.onResume();
            mX5.evaluateJavascript("document.getElementById(\"videoPlay\").play()",null);

        }
    }
    //暂停
    public void pause(){
        App.log("nplayer pause",mX5!=null);
        if( mIjk != null ){
            mIjk.pause();
        }

        // x5 pauses the page's video element before pausing the WebView itself.
        if( mX5 != null ){
            //视频暂停
            mX5.evaluateJavascript("document.getElementById(\"videoPlay\").pause()",null);
            mX5.onPause();

        }
    }
    //停止
    public void stop(){
        // Keeps the engine: ijk is stopped and x5 is emptied by loading about:blank, while kill is
        // the call that releases it.
        if( mIjk != null ){
            mIjk.stop();
        }

        if( mX5 != null ){
            mX5.onPause();
            mX5.stopLoading();
            mX5.loadUrl("about:blank");
        }

    }
    //销毁
    public void kill(){
        // Marks the page closed and empties mPlayerFrame before releasing. Only one engine is
        // released per call, ijk first, and its field is set to null so that getPlayerView and
        // start see no engine.
        isEndPage = true;
        mPlayerFrame.removeAllViews();

        if( mIjk != null ){
            pause();
            mIjk.kill();
            mIjk.destroyDrawingCache();
            mIjk = null;
        }else
        //x5释放
        if( mX5 != null ){
            //销毁视频播放器
            mX5.onPause();
            mX5.destroy();
            mX5.destroyDrawingCache();
            mX5 = null;
        }
    }

}
