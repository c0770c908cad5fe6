/*
 * Holds list display settings (paging flag, image sizes and header, row count, max, target, type
 * and more) and moves them to and from JSON with Gson. toJson writes the fields by reflection.
 * Companion.fromJson reads them back, and when the parsed target is empty it looks for an
 * itemtarget key in the same text and uses that instead. parse is a static shortcut to
 * Companion.fromJson. A parse failure yields a fresh instance with default values rather than an
 * exception.
 */
package cn.wellalix.exten.qm.mou.list.list;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QmList implements Serializable {
    public static final Companion Companion = new Companion(null);
    private boolean btNext;
    private boolean desc;
    private boolean flow;
    private int imgHeight;
    private int imgWidth;
    private int max;
    /**
     * Row starts at 1 while the other ints start at 0; Gson keeps 1 when the JSON omits row, since
     * it builds the object through the no-argument constructor.
     */
    private int row = 1;
    @Nullable
    private String imgHeader;
    @NotNull
    private String target = "";
    @Nullable
    private String headMou;
    private int type;

    public final boolean getBtNext() {
        return this.btNext;
    }

    public final boolean getDesc() {
        return this.desc;
    }

    public final boolean getFlow() {
        return this.flow;
    }

    @Nullable
    public final String getHeadMou() {
        return this.headMou;
    }

    @Nullable
    public final String getImgHeader() {
        return this.imgHeader;
    }

    public final int getImgHeight() {
        return this.imgHeight;
    }

    public final int getImgWidth() {
        return this.imgWidth;
    }

    public final int getMax() {
        return this.max;
    }

    public final int getRow() {
        return this.row;
    }

    @NotNull
    public final String getTarget() {
        return this.target;
    }

    public final int getType() {
        return this.type;
    }

    public final void setBtNext(boolean btNext) {
        this.btNext = btNext;
    }

    public final void setDesc(boolean desc) {
        this.desc = desc;
    }

    public final void setFlow(boolean flow) {
        this.flow = flow;
    }

    public final void setHeadMou(@Nullable String headMou) {
        this.headMou = headMou;
    }

    public final void setImgHeader(@Nullable String imgHeader) {
        this.imgHeader = imgHeader;
    }

    public final void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public final void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public final void setMax(int max) {
        this.max = max;
    }

    public final void setRow(int row) {
        this.row = row;
    }

    public final void setTarget(@NotNull String target) {
        Intrinsics.checkNotNullParameter(target, "<set-?>");
        this.target = target;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @NotNull
    public final String toJson() {
        // By default Gson leaves out imgHeader and headMou while they are null and skips the
        // static Companion field. It writes every other field, even at its default, such as row 1
        // and target "".
        String json = new Gson().toJson(this);
        Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(this)");
        return json;
    }

    /** Same as Companion.fromJson, for callers that cannot reach the Companion field. */
    @NotNull
    public static QmList parse(@NotNull String code) {
        return Companion.fromJson(code);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        @NotNull
        public final QmList fromJson(@NotNull String code) {
            Intrinsics.checkNotNullParameter(code, "code");

            QmList list;
            try {
                // Gson returns null for empty input, so getTarget below throws and the catch
                // returns a default list.
                list = (new Gson()).fromJson(code, QmList.class);
                // older data stores the target under "itemtarget"
                if (list.getTarget().length() == 0) {
                    // The text is parsed a second time, with org.json, only on this fallback path,
                    // when no target came through Gson.
                    JSONObject jsonObj = new JSONObject(code);
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either leaves target empty. Example: {"itemtarget":"a"} gives target "a",
                    // while {"target":"b","itemtarget":"a"} keeps "b".
                    if (!jsonObj.isNull("itemtarget")) {
                        String itemTarget = jsonObj.getString("itemtarget");
                        Intrinsics.checkNotNullExpressionValue(itemTarget, "jsonObj.getString(\"itemtarget\")");
                        list.setTarget(itemTarget);
                    }
                }

                Intrinsics.checkNotNullExpressionValue(list, "item");
            } catch (Exception e) {
                // The error is swallowed, so callers cannot tell bad input from a list that was
                // saved with default values.
                return new QmList();
            }

            return list;
        }
    }
}
