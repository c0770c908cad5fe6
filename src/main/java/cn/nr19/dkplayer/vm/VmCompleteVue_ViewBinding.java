/*
 * Wires the end screen's exit and replay buttons. The constructor finds both in source and gives
 * each a debounced click handler that passes the tapped view to the target's clickListener.
 * unbind() only drops the stored reference and throws if called twice.
 */
package cn.nr19.dkplayer.vm;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class VmCompleteVue_ViewBinding implements Unbinder {
    private VmCompleteVue target;

    public VmCompleteVue_ViewBinding(final VmCompleteVue target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.btnExit, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View doClick) {
                // target here is the final constructor parameter, not the field, so these handlers
                // keep forwarding clicks after unbind() clears the field.
                Objects.requireNonNull(target);
                Intrinsics.checkNotNullParameter(doClick, "view");
                // The listener is read on each click, so a later setClickListener() takes effect
                // without rebinding.
                Function1<? super View, Unit> listener = target.clickListener;
                if (listener != null) {
                    listener.invoke(doClick);
                }
            }
        });
        view = Utils.findRequiredView(source, R.id.btnReplay, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View doClick) {
                Objects.requireNonNull(target);
                Intrinsics.checkNotNullParameter(doClick, "view");
                Function1<? super View, Unit> listener = target.clickListener;
                if (listener != null) {
                    listener.invoke(doClick);
                }
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
