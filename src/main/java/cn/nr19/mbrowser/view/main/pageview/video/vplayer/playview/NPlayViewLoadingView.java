/*
 * A status panel for the video player with a message line, a reload button and a return button.
 * show(msg, listener) with a listener shows a still message and a reload button bound to that
 * listener. Without a listener it hides the reload button and animates msg by adding up to four
 * dots on each timer tick. show(msg) shows still text without the reload button. hide stops the
 * animation and unbinds the reload button. The timer, nStateText and the dot counter are shared by
 * these calls, and each show or hide call stops or restarts the one timer.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview;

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
 * 视频加载动画
 */
public class NPlayViewLoadingView extends FrameLayout{

    protected TextView mVideoLoadText;
    protected TextView mVideoLoadViewReload;
    protected ImageView mReturn;
    /**
     * Base text for the dot animation; only show(msg, null) sets it, so later ticks keep using it
     * until the timer is stopped.
     */
    protected String nStateText;
    /**
     * Number of dots on the current tick, cycling 1, 2, 3, 4, 0, 1 and so on; it is not reset
     * between shows.
     */
    protected int xxx;

    protected UTimer nTimer;

    public NPlayViewLoadingView(Context context) {
        super(context);
        init();
    }

    public NPlayViewLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init(){
        inflate(getContext(),R.layout.nplayer_loadview,this);
        mVideoLoadText = findViewById(R.id.nVideoLoadText);
        mVideoLoadViewReload = findViewById(R.id.nVideoLoadViewReload);
        mReturn = findViewById(R.id.nVideoLoadViewReturn);

        // The field is read at click time, so the handler can be assigned after init; while it is
        // null, clicks are ignored.
        mReturn.setOnClickListener(v -> {
            if ( nReturnButtonOnClickListener != null ) {
                nReturnButtonOnClickListener.onClick(v);
            }
        });

        // A single timer is made per view and reused by every show and hide call.
        nTimer = new UTimer().inin(getContext());
        nTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void count(int time) {
                // Trace from 4: the increment gives 5, which is above 4, so it wraps to 0 and the
                // plain text shows with no dots.
                xxx++;
                if(xxx>4){
                    xxx = 0;
                }
                String tt = nStateText;
                for(int i = 0;i<xxx;i++){
                    tt = tt+".";
                }
                // A final copy is needed because the lambda below can only capture an effectively
                // final variable.
                String t = tt;
                // The text update is posted through App.uiThread rather than set directly from the
                // timer callback.
                App.uiThread(()->{
                    mVideoLoadText.setText(t);
                });
            }

            @Override
            public void finish() {

            }
        });
    }

    protected OnClickListener nReturnButtonOnClickListener;

    /**
     * 显示加载动画
     */
    public void show(String msg,OnClickListener listener){
        mVideoLoadText.setVisibility(J.empty(msg) ? GONE : VISIBLE); // no text, no band
        // With a listener, the animation stops first so a pending tick cannot overwrite the still
        // message.
        if ( listener != null ) {
            nTimer.stop();
            mVideoLoadText.setText(msg);
            mVideoLoadViewReload.setOnClickListener(listener);
            mVideoLoadViewReload.setVisibility(VISIBLE);
        }else {
            mVideoLoadViewReload.setOnClickListener(null);
            mVideoLoadViewReload.setVisibility(GONE);
            // The base text is stored before the timer starts, so the first tick already uses the
            // new message.
            nStateText = msg;
            nTimer.start(600);

        }
    }

    public void show(String msg) {
        mVideoLoadText.setVisibility(J.empty(msg) ? GONE : VISIBLE); // no text, no band
        mVideoLoadViewReload.setVisibility(GONE);
        // The text is shown still: the animation of an earlier show(msg, null) stops, or its next
        // tick would write nStateText plus dots over this text.
        nTimer.stop();
        mVideoLoadText.setText(msg);
    }

    /**
     * Only the animation and the reload handler are cleared; the visibility and text of the panel
     * stay as they were.
     */
    public void hide(){
        nTimer.stop();
        mVideoLoadViewReload.setOnClickListener(null);
    }

}
