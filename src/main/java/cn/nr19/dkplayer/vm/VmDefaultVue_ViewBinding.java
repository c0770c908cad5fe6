/*
 * Fills VmDefaultVue's view fields from a source view and wires five buttons. Each field is looked
 * up by id, cast to its declared type and stored on the target, and each button gets a debounced
 * handler that calls target.click(). unbind() clears the stored target and nulls the six fields,
 * after which the target's getters and view-reading callbacks throw. The click handlers hold the
 * constructor's target, so they still reach click().
 */
package cn.nr19.dkplayer.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public final class VmDefaultVue_ViewBinding implements Unbinder {
    private VmDefaultVue target;

    public VmDefaultVue_ViewBinding(final VmDefaultVue target, View source) {
        this.target = target;
        View view;
        // findRequiredView fails if the id is absent, and castView fails if the view is not a
        // SeekBar; the quoted description names the field in either error.
        target.seekProgress = (SeekBar)Utils.castView(Utils.findRequiredView(source,
                R.id.seekBar, "field 'seekProgress'"), R.id.seekBar, "field 'seekProgress'",
                SeekBar.class);
        target.ttCurTime = (TextView)Utils.castView(Utils.findRequiredView(source, R.id.ttCurTime, "field 'ttCurTime'"),
                R.id.ttCurTime, "field 'ttCurTime'", TextView.class);
        target.ttTotalTime = (TextView)Utils.castView(Utils.findRequiredView(source, R.id.ttTotalTime, "field 'ttTotalTime'"),
                R.id.ttTotalTime, "field 'ttTotalTime'", TextView.class);
        // The play button is looked up once and serves both as the btnPlay field and as a click
        // source.
        view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'click'");
        target.btnPlay = (ImageView)Utils.castView(view, R.id.btnPlay, "field 'btnPlay'",
                ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View doClick) {
                target.click(doClick);
            }
        });
        // The header frames are stored as plain View, so no cast is made.
        target.frameHeadFullDisplay = Utils.findRequiredView(source, R.id.frameHeadFullDisplay, "field 'frameHeadFullDisplay'");
        target.frameHeadDefaultDisplay = Utils.findRequiredView(source, R.id.frameHeadDefaultDisplay, "field 'frameHeadDefaultDisplay'");
        // Exit, speed, share and full screen only get a click handler; no field holds them.
        view = Utils.findRequiredView(source, R.id.btnExit, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            public void doClick(View doClick) {
                target.click(doClick);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSpeed, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View doClick) {
                target.click(doClick);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnShare, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View doClick) {
                target.click(doClick);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnFullScreen, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View doClick) {
                target.click(doClick);
            }
        });

    }

    @Override
    public void unbind() {
        // Kept in a local so the fields can still be cleared after the reference is dropped; a
        // second call throws.
        VmDefaultVue target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // controlWrapper, clickListener and the speed button cache on the target are left as they
        // are.
        target.seekProgress = null;
        target.ttCurTime = null;
        target.ttTotalTime = null;
        target.btnPlay = null;
        target.frameHeadFullDisplay = null;
        target.frameHeadDefaultDisplay = null;
    }
}
