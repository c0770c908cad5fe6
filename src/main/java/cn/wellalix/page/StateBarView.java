/*
 * A blank view that takes its height from AppInfo.statusBarHeight and hides itself when
 * AppInfo.fullModeEnabled is set. The flag is read only in the constructors, so changing it later
 * does not affect views already built.
 */
package cn.wellalix.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.wellalix.config.AppInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 状态栏样式
 */
public final class StateBarView extends View {

    public StateBarView(@Nullable Context context)
    {
        super(context);
        if(AppInfo.fullModeEnabled){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }
    /**
     * The view has no children, so there is nothing to position.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {}
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height is taken from AppInfo.statusBarHeight.
        setMeasuredDimension(widthMeasureSpec, AppInfo.statusBarHeight);
    }
    public StateBarView(@Nullable Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        if(AppInfo.fullModeEnabled){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDraw(@NotNull Canvas canvas) {
        // Any exception thrown while drawing is printed and swallowed, so a failed draw leaves the
        // bar blank instead of crashing the screen.
        try {
            super.onDraw(canvas);
        }catch ( Exception e){
            e.printStackTrace();
        }
    }
}
