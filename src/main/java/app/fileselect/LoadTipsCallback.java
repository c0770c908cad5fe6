/*
 * Animates a LoadingView's text on each timer tick by writing its tips followed by a cycling
 * number of dots; the finish does nothing.
 */
package app.fileselect;

import app.ui.TickTimer;

public class LoadTipsCallback implements TickTimer.TickListener {
    public final LoadingView loadView;

    @Override
    public void onFinish() {
    }

    public LoadTipsCallback(LoadingView loadingView) {
        this.loadView = loadingView;
    }

    // Shows the tips text followed by zero to three cycling dots
    @Override
    public void onTick(int i) {
        // dotCount runs from 0 to 3 and is reset on reaching 4, so successive ticks show no dot,
        // then one, two and three, then no dot again; when tips is null, only the dots are shown.
        if (this.loadView.dotCount == 4) {
            this.loadView.dotCount = 0;
        }
        StringBuilder sb = new StringBuilder();
        String tips = this.loadView.tips;
        if (tips != null) {
            sb.append(tips);
        }
        for (int dot = 0; dot < this.loadView.dotCount; dot++) {
            sb.append(".");
        }
        this.loadView.dotCount++;
        this.loadView.textView.setText(sb);
    }
}
