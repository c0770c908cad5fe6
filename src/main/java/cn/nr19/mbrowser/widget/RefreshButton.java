/*
 * A button that swaps between a refresh icon and a progress bar, both inflated from one layout.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.nr19.mbrowser.R;

public class RefreshButton extends FrameLayout {

    private ProgressBar mProgress;
    private ImageView mButton;

    public RefreshButton(Context context) {
        super(context);
        init();
    }

    public RefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.refreshbutton,this);
        mButton = findViewById(R.id.refresh);
        mProgress = findViewById(R.id.progress);
    }

    /**
     * true hides the icon and shows the progress bar, and false does the reverse. Both use GONE,
     * so exactly one of the two is shown and the hidden one takes no space.
     */
    public void setLoading(boolean b) {
        if(b) {
            mButton.setVisibility(GONE);
            mProgress.setVisibility(VISIBLE);
        }
        else {
            mButton.setVisibility(VISIBLE);
            mProgress.setVisibility(GONE);
        }
    }

}
