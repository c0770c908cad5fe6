/*
 * A FrameLayout that inflates the refreshbutton layout into itself and switches between a refresh
 * icon and a progress spinner.
 */
package cn.nr19.utils.android.aview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.mbrowser.R;

public class RefreshButton extends FrameLayout {

    private ImageView mButton;

    private ProgressBar mProgress;


    public RefreshButton(@NonNull Context context) {
        super(context);
        init();
    }

    public RefreshButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's views as children; both
        // constructors run this before the fields are used.
        inflate(getContext(), R.layout.refreshbutton,this);
        mButton = findViewById(R.id.refresh);
        mProgress = findViewById(R.id.progress);
    }

    /**
     * Exactly one of the two is visible afterwards: the spinner while loading, the icon otherwise,
     * and the hidden one is GONE.
     */
    public void setLoading(boolean state) {
        if( state ) {
            mButton.setVisibility(GONE);
            mProgress.setVisibility(VISIBLE);
        } else {
            mButton.setVisibility(VISIBLE);
            mProgress.setVisibility(GONE);
        }
    }
}
