/*
 * Base FrameLayout for pages. It supplies empty show, hide, recycle and window-mode hooks and a
 * back-press query that subclasses override. It also stores a no-argument callback that other code
 * can read and replace through the getter and setter pair.
 */
package app.pages.local;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.wellalix.config.App;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class BaseFramePage extends FrameLayout {

    @Nullable
    public Function0<Unit> openPageListener;

    /**
     * Resolves the text through the application context held by App, not this view's own context.
     */
    @NotNull
    public final String getString2(int resId) {
        return App.Companion.getContext().getString(resId);
    }

    public BaseFramePage(@NotNull Context context) {
        super(context);
    }

    public BaseFramePage(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFramePage(Context context, AttributeSet attrs, int flags) {
        super(context, null);
        int mask = flags & 2;
    }

    public void setWindowMode(boolean wm){
    }

    /**
     * Default is false, meaning the page does not consume the back press; subclasses that react to
     * back override this.
     */
    public boolean isBackHandled() {
        return false;
    }

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    public void onPageRecycle() {
    }

    @Nullable
    public final Function0<Unit> getOnOpenPageListener() {
        return this.openPageListener;
    }

    /**
     * Passing null clears the stored callback.
     */
    public final void setOnOpenPageListener(@Nullable Function0<Unit> function0) {
        this.openPageListener = function0;
    }
}
