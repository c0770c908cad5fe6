/*
 * Holds one serializable string, itemtarget, that starts null and may be set back to null, so
 * readers of getItemtarget must handle null.
 */
package cn.wellalix.exten.qm.mou.list.tlist;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class QmTList implements Serializable {
    @Nullable
    private String itemtarget;

    @Nullable
    public final String getItemtarget() {
        return this.itemtarget;
    }

    public final void setItemtarget(@Nullable String itemtarget) {
        this.itemtarget = itemtarget;
    }
}
