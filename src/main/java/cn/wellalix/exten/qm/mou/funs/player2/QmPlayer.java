/*
 * Holds one serializable boolean flag, bxt, which starts false and is read and written only
 * through its getter and setter.
 */
package cn.wellalix.exten.qm.mou.funs.player2;

import java.io.Serializable;

public final class QmPlayer implements Serializable {
    private boolean bxt;

    public final boolean getBxt() {
        return this.bxt;
    }

    public final void setBxt(boolean bxt) {
        this.bxt = bxt;
    }
}
