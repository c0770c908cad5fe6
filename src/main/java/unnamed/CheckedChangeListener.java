/*
 * Forwards a compound button's checked change to the check listener stored in an ItemConfig,
 * together with the row's adapter position. Modes 0 and 1 run the same steps, and any other mode
 * throws a NullPointerException. config and holder are typed Object and are cast on every change.
 */
package unnamed;

import android.widget.CompoundButton;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import list.view.ItemConfig;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object config;
    public final Object holder;

    public CheckedChangeListener(int mode, Object config, Object holder) {
        this.mode = mode;
        this.config = config;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(@Nullable CompoundButton it, boolean isChecked) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            // config must be an ItemConfig and holder a com.chad.library.adapter.base.BaseViewHolder, or the cast fails. When no
            // listener is set, the change is ignored.
            Function2<Boolean, Integer, Unit> listener = ((ItemConfig) config).getCheckListener();
            if (listener != null) {
                // The position is read when the change happens, not when the listener is built, so
                // it follows the row's current place in the adapter.
                listener.invoke(isChecked, ((com.chad.library.adapter.base.BaseViewHolder) holder).getAdapterPosition());
            }
            return;
        }
        // Mode 0 repeats mode 1 exactly: it casts the same objects and invokes with the same
        // arguments.
        Function2<Boolean, Integer, Unit> listener = ((ItemConfig) config).getCheckListener();
        if (listener != null) {
            listener.invoke(isChecked, ((com.chad.library.adapter.base.BaseViewHolder) holder).getAdapterPosition());
        }
    }
}
