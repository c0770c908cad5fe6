/*
 * Speed picker panel for the player with twelve text options inflated from the vm_speed layout.
 * Each option gets a PlayerClickListener built with this view and its own code: t05 through t23
 * take 5 to 13 in order, and t25, t30 and t40 take 2, 3 and 4. setSpeed marks one option as
 * selected when the given speed equals one of its fixed values, and marks none otherwise. Every
 * view lookup goes through findCachedViewById, which stores each child in viewCache after its
 * first findViewById. The panel starts hidden, and a nullable speed callback is kept through its
 * getter and setter.
 */
package app.player.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.ui.ids.ViewIds;

import unnamed.PlayerClickListener;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.controller.ControlWrapper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SpeedView extends FrameLayout implements IControlComponent {


    public SpeedView(@NotNull Context context) {
        super(context);

        // Inflates vm_speed into this view, which must happen before setSpeed and the lookups
        // below because they need the inflated children.
        View.inflate(this.getContext(), R.layout.vm_speed, this);
        // Selects t10 by default, because 1.0F matches the 1f branch.
        this.setSpeed(1.0F);

        ((TextView) this.findCachedViewById(ViewIds.t05)).setOnClickListener(new PlayerClickListener(5, this));
        ((TextView) this.findCachedViewById(ViewIds.t08)).setOnClickListener(new PlayerClickListener(6, this));
        ((TextView) this.findCachedViewById(ViewIds.t10)).setOnClickListener(new PlayerClickListener(7, this));
        ((TextView) this.findCachedViewById(ViewIds.t12)).setOnClickListener(new PlayerClickListener(8, this));
        ((TextView) this.findCachedViewById(ViewIds.t13)).setOnClickListener(new PlayerClickListener(9, this));
        ((TextView) this.findCachedViewById(ViewIds.t15)).setOnClickListener(new PlayerClickListener(10, this));
        ((TextView) this.findCachedViewById(ViewIds.t17)).setOnClickListener(new PlayerClickListener(11, this));
        ((TextView) this.findCachedViewById(ViewIds.t20)).setOnClickListener(new PlayerClickListener(12, this));
        ((TextView) this.findCachedViewById(ViewIds.t23)).setOnClickListener(new PlayerClickListener(13, this));
        ((TextView) this.findCachedViewById(ViewIds.t25)).setOnClickListener(new PlayerClickListener(2, this));
        ((TextView) this.findCachedViewById(ViewIds.t30)).setOnClickListener(new PlayerClickListener(3, this));
        ((TextView) this.findCachedViewById(ViewIds.t40)).setOnClickListener(new PlayerClickListener(4, this));
        // Hidden once setup is complete, so the panel stays out of sight until a caller shows it.
        this.setVisibility(View.GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playState) {
    }

    @Override
    public void onVisibilityChanged(boolean isShow, @Nullable Animation anim) {
    }

    @Override
    public void attach(@NotNull ControlWrapper controlWrapper) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void setProgress(int position, int duration) {
    }

    @Override
    @NotNull
    public View getView() {
        return this;
    }

    @Nullable
    public final Function1<Float, Unit> getOnClickSpeedListener() {
        // Unchecked cast from the field's wildcard type; returns whatever setOnClickSpeedListener
        // stored, or null.
        return (Function1<Float, Unit>) this.onClickSpeedListener;
    }

    public final void setOnClickSpeedListener(@Nullable Function1<? super Float, Unit> onClickSpeedListener) {
        this.onClickSpeedListener = onClickSpeedListener;
    }

    /**
     * Clears every option first, so at most one stays selected after the call.
     */
    public final void setSpeed(float speed) {
        TextView t05 = (TextView) this.findCachedViewById(ViewIds.t05);
        t05.setSelected(false);

        TextView t08 = (TextView) this.findCachedViewById(ViewIds.t08);
        t08.setSelected(false);

        TextView t10 = (TextView) this.findCachedViewById(ViewIds.t10);
        t10.setSelected(false);

        TextView t12 = (TextView) this.findCachedViewById(ViewIds.t12);
        t12.setSelected(false);

        TextView t13 = (TextView) this.findCachedViewById(ViewIds.t13);
        t13.setSelected(false);

        TextView t15 = (TextView) this.findCachedViewById(ViewIds.t15);
        t15.setSelected(false);

        TextView t17 = (TextView) this.findCachedViewById(ViewIds.t17);
        t17.setSelected(false);

        TextView t20 = (TextView) this.findCachedViewById(ViewIds.t20);
        t20.setSelected(false);

        TextView t23 = (TextView) this.findCachedViewById(ViewIds.t23);
        t23.setSelected(false);

        TextView t25 = (TextView) this.findCachedViewById(ViewIds.t25);
        t25.setSelected(false);

        TextView t30 = (TextView) this.findCachedViewById(ViewIds.t30);
        t30.setSelected(false);

        TextView t40 = (TextView) this.findCachedViewById(ViewIds.t40);
        t40.setSelected(false);


        // Uses exact float equality, so only these literal values match; 1.0F selects t10, while
        // 1.1F or 1.25F leaves every option unselected.
        if (speed == 0.5f) {
            t05 = (TextView) this.findCachedViewById(ViewIds.t05);
            t05.setSelected(true);
        } else if (speed == 0.8f) {
            t08 = (TextView) this.findCachedViewById(ViewIds.t08);
            t08.setSelected(true);
        } else if (speed == 1f) {
            t10 = (TextView) this.findCachedViewById(ViewIds.t10);
            t10.setSelected(true);
        } else if (speed == 1.2f) {
            t12 = (TextView) this.findCachedViewById(ViewIds.t12);
            t12.setSelected(true);
        } else if (speed == 1.3f) {
            t13 = (TextView) this.findCachedViewById(ViewIds.t13);
            t13.setSelected(true);
        } else if (speed == 1.5f) {
            t15 = (TextView) this.findCachedViewById(ViewIds.t15);
            t15.setSelected(true);
        } else if (speed == 1.7f) {
            t17 = (TextView) this.findCachedViewById(ViewIds.t17);
            t17.setSelected(true);
        } else if (speed == 2f) {
            t20 = (TextView) this.findCachedViewById(ViewIds.t20);
            t20.setSelected(true);
        } else if (speed == 2.3f) {
            t23 = (TextView) this.findCachedViewById(ViewIds.t23);
            t23.setSelected(true);
        } else if (speed == 2.5f) {
            t25 = (TextView) this.findCachedViewById(ViewIds.t25);
            t25.setSelected(true);
        } else if (speed == 3f) {
            t30 = (TextView) this.findCachedViewById(ViewIds.t30);
            t30.setSelected(true);
        } else if (speed == 4f) {
            t40 = (TextView) this.findCachedViewById(ViewIds.t40);
            t40.setSelected(true);
        }

    }

    /**
     * Creates the map on first use, and each int id is boxed to an Integer key.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null result for an absent id is stored too, but the next call reads null again and
        // repeats findViewById, so a miss is never treated as a cached hit.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Created lazily in findCachedViewById and maps view ids to their views.
     */
    public HashMap viewCache;
    /**
     * Holds a callback that takes a Float, and stays null until setOnClickSpeedListener sets it.
     */
    @Nullable
    public Function1<? super Float, Unit> onClickSpeedListener;
}
