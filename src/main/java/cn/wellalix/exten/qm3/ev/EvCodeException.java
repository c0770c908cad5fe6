/*
 * Checked exception that carries only a message, which may be null.
 */
package cn.wellalix.exten.qm3.ev;

import org.jetbrains.annotations.Nullable;

public final class EvCodeException  extends Exception {
    public EvCodeException(@Nullable String message) {
        super(message);
    }
}
