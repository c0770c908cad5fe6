/*
 * Turns a drag into a choice among five navigation targets shown on a Nav2View. Move events reveal
 * the view once the drag passes 30 dp, then pick a slot from the raw x position, measured in
 * tenths of the given size, and the drag distance. The up event hides the view, opens the
 * AppInfo.navConfig target for the selected slot and resets the selection to 0. Every path returns
 * false, so events are never consumed here.
 */
package app.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.ui.AppUtils2;
import cn.wellalix.config.AppInfo;
import cn.wellalix.frame.nav2.Nav2View;
import cn.wellalix.utils.NavUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NavEdgeTouchListener implements View.OnTouchListener {
    @NotNull
    public final Context context;
    @NotNull
    public final Nav2View navView;
    public final float size;
    public final float offsetY;
    /**
     * A tenth of size; with size 1080 the unit is 108, so slot 1 covers raw x below 324.
     */
    public final float unit;
    @Override
    public boolean onTouch(@NotNull View view, @NotNull MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
        int action = motionEvent.getAction();
        float x = motionEvent.getRawX();
        // x is a raw screen coordinate while y is relative to the view.
        float y = motionEvent.getY();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                return false;
            case MotionEvent.ACTION_UP:
                this.navView.setVisibility(View.GONE);
                // A selection of 0, or any value outside 1 to 5, opens nothing.
                switch(this.navView.getSelect()) {
                    case 1:
                        NavUtils.INSTANCE.open(AppInfo.navConfig.getV1());
                        break;
                    case 2:
                        NavUtils.INSTANCE.open(AppInfo.navConfig.getV2());
                        break;
                    case 3:
                        NavUtils.INSTANCE.open(AppInfo.navConfig.getV3());
                        break;
                    case 4:
                        NavUtils.INSTANCE.open(AppInfo.navConfig.getV4());
                        break;
                    case 5:
                        NavUtils.INSTANCE.open(AppInfo.navConfig.getV5());
                        break;
                }

                // Clearing the selection keeps the next gesture from inheriting this one's slot.
                this.navView.setSelect(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // The sign of y is dropped by the Math.abs checks below, so a drag in either
                // vertical direction counts.
                y += this.offsetY;
                int _size;
                // The view appears only after the drag passes 30 dp; once visible it stays until
                // the up event.
                if (this.navView.getVisibility() == View.GONE) {
                    _size = AppUtils2.dp2px(this.context, 30);
                    if (Math.abs(y) > _size) {
                        this.navView.setVisibility(View.VISIBLE);
                    }
                }

                if (this.navView.getVisibility() == View.GONE) {
                    return false;
                }

                // Pick the entry from the horizontal position and the drag distance
                if (x < this.unit * 3 && Math.abs(y) > (float)AppUtils2.dp2px(this.context, 10) && Math.abs(y) < (float)AppUtils2.dp2px(this.context, 55)) {
                    this.navView.setSelect(1);
                } else if (!(x > this.unit * 2) || !(x < this.unit * 4) || !(Math.abs(y) > (float)AppUtils2.dp2px(this.context, 40))) {
                    // The middle slot needs the longest drag, over 65 dp.
                    if (x > this.unit * 4 && x < this.unit * 6 && Math.abs(y) > (float)AppUtils2.dp2px(this.context, 65)) {
                        this.navView.setSelect(3);
                        return false;
                    }

                    if (x > this.unit * 6 && x < this.unit * 9 && Math.abs(y) > (float)AppUtils2.dp2px(this.context, 40)) {
                        this.navView.setSelect(4);
                        return false;
                    }

                    // Between 7 and 9 units slot 4 wins once the drag passes 40 dp, so slot 5
                    // takes drags over 10 and up to 40 dp there, and over 10 and under 55 dp
                    // beyond 9 units.
                    if (x > this.unit * 7 && Math.abs(y) > (float)AppUtils2.dp2px(this.context, 10) && Math.abs(y) < (float)AppUtils2.dp2px(this.context, 55)) {
                        this.navView.setSelect(5);
                    } else {
                        // Any other position clears the selection, so releasing there opens
                        // nothing.
                        this.navView.setSelect(0);
                        return false;
                    }
                } else {
                    this.navView.setSelect(2);
                    return false;
                }
        }

        return false;
    }

    public NavEdgeTouchListener(@NotNull Context context, @NotNull Nav2View navView, float size, float offsetY) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(navView, "mNav2");
        this.context = context;
        this.navView = navView;
        this.size = size;
        this.offsetY = offsetY;
        this.unit = this.size / (float)10;
    }
}
