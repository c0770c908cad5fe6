/*
 * A frame with one text line whose tips text is animated by a TickTimer: setTips starts the timer
 * so LoadTipsCallback appends cycling dots, and setText stops the timer and shows fixed text.
 */
package app.fileselect;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.R;

import app.ui.TickTimer;

public class LoadingView extends FrameLayout {
    public int dotCount = 0;
    public TextView textView;
    public TickTimer timer;
    public String tips = null;

    public LoadingView(Context context) {
        super(context);
        View.inflate(getContext(), R.layout.widget_loadview, this);
        this.textView = (TextView) findViewById(butterknife.R.id.text);
        TickTimer tickTimer = new TickTimer();
        getContext();
        this.timer = tickTimer;
        tickTimer.listener = new LoadTipsCallback(this);
    }

    public void setTips(String text) {
        this.tips = text;
        TickTimer tickTimer = this.timer;
        // A failure to start the timer is printed and swallowed, so the text is still shown, only
        // without the dots.
        try {
            tickTimer.start(0, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.textView.setText(text);
    }

    public void setText(String text) {
        this.timer.stop();
        this.textView.setText(text);
    }
}
