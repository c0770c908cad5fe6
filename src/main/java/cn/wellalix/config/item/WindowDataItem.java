/*
 * Serializable snapshot of a list of OItem lists plus an int cur. save turns the whole object into
 * JSON through JsonUtils and hands it to AppUtils2.putString under the key curLoadData.
 */
package cn.wellalix.config.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.ui.AppUtils2;
import app.util.JsonUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WindowDataItem implements Serializable {

    @NotNull
    private List<List<OItem>> data = new ArrayList<>();

    /**
     * Zero by default; setCur accepts any int without comparing it to the size of data.
     */
    private int cur;

    @NotNull
    public final List<List<OItem>> getData() {
        return data;
    }

    public final void setData(@NotNull List<List<OItem>> data) {
        Intrinsics.checkNotNullParameter(data, "<set-?>");
        this.data = data;
    }

    public final int getCur() {
        return cur;
    }

    public final void setCur(int cur) {
        this.cur = cur;
    }

    /**
     * Serializes the whole object, so data and cur are written together on each call.
     */
    public final void save() {
        AppUtils2.putString("curLoadData", JsonUtils.toJson(this));
    }

    /**
     * Companion has no members; its constructor ignores the marker argument.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

    }
}
