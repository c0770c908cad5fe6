/*
 * Status overlay for the player: a message line, a retry button shown only when a click listener
 * is given, and a return button. With no listener the message is animated by nTimer, which appends
 * zero to four dots to nStateText on each tick. Giving a listener, calling show(text) or calling
 * hide stops that animation.
 */
package cn.nr19.mbrowser.frame.function.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.UTimer;
import cn.nr19.u.utils.J;

/**
 * 视频区播放状态提示文本框区域
 */
public class NPlayerLoadingView extends FrameLayout {

    //文本
    protected TextView mVideoLoadText;
    //重试按钮
    protected TextView mVideoLoadViewReload;
    //状态描述
    protected String nStateText;
    //状态返回按钮
    protected ImageView mReturn;
    //状态返回按钮点击事件
    protected OnClickListener nReturnButtonOnClickListener;
    //timer
    protected UTimer nTimer; //播放器load 时候状态辅助
    public NPlayerLoadingView(Context context) {
        super(context);

        init();
    }

    public NPlayerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    protected void init() {
        inflate(getContext(), R.layout.nplayer_loadview,this);
        //显示内容的TextView
        mVideoLoadText = findViewById(R.id.nVideoLoadText);
        //重新加载按钮
        mVideoLoadViewReload =  findViewById(R.id.nVideoLoadViewReload);
        //返回按钮
        mReturn = findViewById(R.id.nVideoLoadViewReturn);
        // The return button does nothing unless nReturnButtonOnClickListener is set.
        mReturn.setOnClickListener(v -> {
            //播放错误,实现播放界面的返回
            if( nReturnButtonOnClickListener != null ){
                //有自定义的事件,使用自定义事件
                nReturnButtonOnClickListener.onClick(v);
            }
        } );
        //实例化内部timer
        nTimer = new UTimer().inin(getContext());
        nTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void count(int i) {
                // dotCount cycles 1, 2, 3, 4, 0: for nStateText "Loading" the ticks show
                // "Loading." through "Loading....", then "Loading" again.
                dotCount++;
                if( dotCount > 4) dotCount = 0;
                String val = nStateText;
                for ( int k = 0; k < dotCount; k++ ){
                    val = val+".";
                }
                String finalVal = val;
                // The text is posted through App's handler instead of being set directly in the
                // timer callback; finalVal exists because the lambda needs an effectively final
                // value.
                App.getHandler().post(() -> mVideoLoadText.setText(finalVal));
            }
            @Override
            public void finish() {

            }
        });
    }
    //加载中文本多出显示的点数
    protected int dotCount;

    //设置提示
    public void show(String text, View.OnClickListener listener){
        mVideoLoadText.setVisibility(J.empty(text) ? GONE : VISIBLE); // no text, no band
        // A listener means an error state: static text plus a retry button bound to that listener.
        // Without one, the text becomes nStateText and is animated by starting nTimer with 600.
        if( listener != null ){
            //停止加载文本
            nTimer.stop();
            mVideoLoadText.setText(text);

            mVideoLoadViewReload.setOnClickListener(listener);
            mVideoLoadViewReload.setVisibility(VISIBLE);
        }else {
            mVideoLoadViewReload.setOnClickListener(null);
            mVideoLoadViewReload.setVisibility(GONE);

            nStateText = text;
            nTimer.start(600);
        }
    }
    //设置提示
    public void show(String text){
        mVideoLoadText.setVisibility(J.empty(text) ? GONE : VISIBLE); // no text, no band
        // The text is shown still: the animation of an earlier show(text, null) stops, or its next
        // tick would write nStateText plus dots over this text.
        mVideoLoadViewReload.setVisibility(GONE);
        //停止加载文本
        nTimer.stop();
        mVideoLoadText.setText(text);
    }
    /**
     * Stops the dot animation and unbinds retry; the visibility of this view and its parts is left
     * as is.
     */
    public void hide(){
        //停止加载文本
        nTimer.stop();
        mVideoLoadViewReload.setOnClickListener(null);
    }
}
