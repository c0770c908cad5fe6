/*
 * A text label that animates trailing dots after a tip message, driven by UTimer ticks. setTips
 * starts the animation, and setText or stop halts it.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.u.UTimer;

public class LoadingView extends FrameLayout {

    private TextView mText;
    /**
     * Number of dots to show on the next tick, cycling through 0 to 3.
     */
    private int curpos;
    private UTimer mTimer;
    private String nText;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    private void init() {
        View.inflate(getContext(),R.layout.widget_loadview,this);
        mText = findViewById(R.id.text);
        mTimer = new UTimer().inin(getContext());
        mTimer.setOnListener(new UTimer.OnListener() {
            @Override
            public void count(int ms) {
                // With the tip "Loading", successive ticks show "Loading", "Loading.",
                // "Loading..", "Loading..." and then start over at no dots.
                if(curpos == 4) {
                    curpos = 0;
                }
                StringBuilder txt = new StringBuilder();
                if(nText!=null) {
                    txt.append(nText);
                }
                for(int i=0;i<curpos;i++) {
                    txt.append(".");
                }
                curpos++;
                mText.setText(txt);
            }
            @Override
            public void finish() {

            }
        });
    }

    public void setTips(String text) {
        nText = text;
        // curpos is not reset here, so a new tip continues the dot cycle from where the previous
        // one stopped.
        mTimer.start(500);
        mText.setText(text);
    }

    public void setText(String text) {
        mTimer.stop();
        mText.setText(text);
    }

    public void OnClickListener(OnClickListener clickListener) {
        mText.setOnClickListener(clickListener);
    }

    public void stop() {
        mTimer.stop();
    }
}
