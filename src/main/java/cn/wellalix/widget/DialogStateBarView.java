/*
 * Blank view that fills the status bar area. Below API 30 its measured height is
 * AppInfo.statusBarHeight, whatever height spec it is given. It is GONE when
 * AppInfo.fullModeEnabled is set or on API 30 and above. Each constructor applies that visibility
 * once, from the flags as they stand at that moment.
 */
package cn.wellalix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.wellalix.config.AppInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 状态栏填充
 */
public final class DialogStateBarView extends View {

    /**
     * The view is hidden in full screen and on API 30 and
     * above. It is only set here and in the constructors, so call this again after
     * AppInfo.fullModeEnabled changes.
     */
    public final void updateVisibility() {
        AppInfo appInfo = AppInfo.INSTANCE;
        this.setVisibility(AppInfo.fullModeEnabled || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Only the height is replaced by the status bar height, and the width argument is
            // passed through unchanged.
            this.setMeasuredDimension(widthMeasureSpec, AppInfo.statusBarHeight);
        }

    }

    public DialogStateBarView(@Nullable Context context) {
        super(context);
        this.updateVisibility();
    }

    public DialogStateBarView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.updateVisibility();
    }

    @Override
    public void onDraw(@NotNull Canvas canvas) {
        // Throws at once if the canvas is null.
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        // An exception thrown while drawing is printed and then dropped, so it does not leave
        // onDraw.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
