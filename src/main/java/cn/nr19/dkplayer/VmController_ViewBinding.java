package cn.nr19.dkplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

/**
 * Binds VmController's @BindView fields and @OnClick buttons to the views of vm_default (what
 * ButterKnife.bind looks up for the controller). Every id must exist in that layout.
 */
public final class VmController_ViewBinding implements Unbinder {
    private VmController target;

    private final int[] clickIds = {R.id.btnExit, R.id.btnPlay, R.id.btn画面, R.id.btn解码, R.id.btnSpeed,
            R.id.btnDirection, R.id.btnFullScreen, R.id.btnShare, R.id.btnDownload};

    private final View[] clickViews = new View[clickIds.length];

    public VmController_ViewBinding(final VmController target, View source) {
        this.target = target;
        target.btnExit = Utils.findRequiredView(source, R.id.btnExit, "field 'btnExit'");
        target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", ImageView.class);
        target.mLongSpeed = Utils.findRequiredViewAsType(source, R.id.viewLongSpeed, "field 'mLongSpeed'", TextView.class);
        target.ttCurTime = Utils.findRequiredViewAsType(source, R.id.ttCurTime, "field 'ttCurTime'", TextView.class);
        target.ttTotalTime = Utils.findRequiredViewAsType(source, R.id.ttTotalTime, "field 'ttTotalTime'", TextView.class);
        target.mLockButton = Utils.findRequiredViewAsType(source, R.id.btnLock, "field 'mLockButton'", ImageView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.mProgress, "field 'mProgress'", ProgressBar.class);
        target.seekProgress = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekProgress'", SeekBar.class);
        target.frameHeadDefaultDisplay = Utils.findRequiredView(source, R.id.frameHeadDefaultDisplay, "field 'frameHeadDefaultDisplay'");
        target.frameHeadFullDisplay = Utils.findRequiredView(source, R.id.frameHeadFullDisplay, "field 'frameHeadFullDisplay'");
        target.btn画面 = Utils.findRequiredViewAsType(source, R.id.btn画面, "field 'btn画面'", TextView.class);
        target.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingProgress'", ProgressBar.class);
        // All the buttons route their clicks to target.click.
        for (int i = 0; i < clickIds.length; i++) {
            View view = Utils.findRequiredView(source, clickIds[i], "method 'click'");
            clickViews[i] = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.click(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        VmController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.btnExit = null;
        target.btnPlay = null;
        target.mLongSpeed = null;
        target.ttCurTime = null;
        target.ttTotalTime = null;
        target.mLockButton = null;
        target.mProgress = null;
        target.seekProgress = null;
        target.frameHeadDefaultDisplay = null;
        target.frameHeadFullDisplay = null;
        target.btn画面 = null;
        target.mLoadingProgress = null;
        for (int i = 0; i < clickViews.length; i++) {
            clickViews[i].setOnClickListener(null);
            clickViews[i] = null;
        }
    }
}
