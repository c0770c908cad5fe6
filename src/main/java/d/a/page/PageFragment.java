/*
 * Fragment base for pages hosted by a BrowserActivity: onAttach stores the host in activity,
 * requireBrowser returns it, and onActivityCreated runs the onReady action once. Set onReady
 * before the activity is created, because it is cleared after that call and never run again by
 * this class.
 */
package d.a.page;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.wellalix.activity.BrowserActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * 基于 fragment 的页面
 */
public class PageFragment extends Fragment {

    /**
     * 绑定时自动设置
     */
    public @NotNull BrowserActivity activity;

    /**
     * 要绑定时的动作
     */
    public @Nullable Function0<Unit> onReady;

    public void _$_clearFindViewByIdCache() {
    }

    @NotNull
    public final BrowserActivity requireBrowser() {
        BrowserActivity browser = this.activity;
        // Before onAttach has run, this throws the Kotlin uninitialized-property exception and
        // reports the name "ctx".
        if (browser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ctx");
            throw null;
        }

        return browser;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Function0<Unit> action = this.onReady;
        if (action != null) {
            Unit result = action.invoke();
        }

        // It is cleared whether or not it was set, so a given action runs at most once.
        this.onReady = null;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The host must be a BrowserActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (BrowserActivity)context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

}
