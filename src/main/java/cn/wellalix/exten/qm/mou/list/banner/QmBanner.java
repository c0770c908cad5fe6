/*
 * Holds banner settings (target, style, height) and converts them to and from JSON. formJson
 * parses the text with Gson into a temporary banner and copies its three fields into this one,
 * returning this for chaining. If parsing or copying fails, the current values stay. toJson writes
 * a compact object that leaves out a zero style and an empty target but always includes height.
 */
package cn.wellalix.exten.qm.mou.list.banner;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import com.google.gson.Gson;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QmBanner implements Serializable {

    public static final QmBanner.Companion Companion = new QmBanner.Companion((DefaultConstructorMarker)null);
    /**
     * Shared, mutable static list of four labels, so a change through any reference is seen
     * everywhere.
     */
    @NotNull
    public static ArrayList<String> styleCn = CollectionsKt.arrayListOf(new String[]{"默认", "三图", "默认无指示器", "三图无指示器"});
    /**
     * Gson builds the temporary banner in formJson through this class's no-argument constructor,
     * so JSON without a height key still copies 180.
     */
    private int height = 180;
    private int style;
    @NotNull
    private String target = "";

    @NotNull
    public final QmBanner formJson(@NotNull String string) {
        Intrinsics.checkNotNullParameter(string, "string");

        try {
            // Gson returns null for empty input, so the read of banner.target below throws and the
            // catch leaves all three fields unchanged.
            QmBanner banner = (new Gson()).fromJson(string, QmBanner.class);
            this.target = banner.target;
            this.style = banner.style;
            this.height = banner.height;
        } catch (Exception e) {
            // malformed input keeps the current values
        }

        return this;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getStyle() {
        return this.style;
    }

    @NotNull
    public final String getTarget() {
        return this.target;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    public final void setTarget(@NotNull String target) {
        Intrinsics.checkNotNullParameter(target, "<set-?>");
        this.target = target;
    }

    @NotNull
    public final String toJson() {
        try {
            JSONObject json = new JSONObject();
            int style = this.style;
            // Zero is the default style, so it is left out, and formJson reads a missing style
            // back as 0.
            if (style != 0) {
                json.put("style", style);
            }

            if (!Intrinsics.areEqual(this.target, "")) {
                json.put("target", this.target);
            }

            // Example: style 2, empty target and height 180 give {"style":2,"height":180}.
            json.put("height", this.height);
            String result = json.toString();
            Intrinsics.checkNotNullExpressionValue(result, "json.toString()");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result makes a later formJson call leave the values unchanged, because Gson
            // yields null for it.
            return "";
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
