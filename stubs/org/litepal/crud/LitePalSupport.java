/*
 * Stand-in for LitePal 3.x (org.litepal), not served by any registry: the base class of the
 * program's models. A model is saved once it has a base id (the row id of its table): save()
 * inserts a new row or updates that row, delete() removes it. The base id lives in the field
 * baseObjId, the name the program's JSON exclusion strategies skip. Written from the project's
 * callers; only the members they use (plus the getter the store needs).
 */
package org.litepal.crud;

import android.util.Log;

import org.litepal.LitePal;
import org.litepal.LitePalStore;

public class LitePalSupport {
    private long baseObjId;

    /** Inserts the model (then its id field and base id hold the new row id), or updates its row. False on failure. */
    public boolean save() {
        try {
            LitePalStore.save(this);
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "save failed: " + getClass().getName(), e);
            return false;
        }
    }

    /** Deletes the saved row; returns the number of rows deleted (0 when not saved). */
    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = LitePal.delete(getClass(), baseObjId);
        baseObjId = 0;
        return n;
    }

    public void assignBaseObjId(int baseObjId) {
        this.baseObjId = baseObjId;
    }

    public void assignBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }

    public long getBaseObjId() {
        return baseObjId;
    }
}
