/*
 * Describes one attribute: an int type, for which the T, LIST, IMG and URL constants give the
 * values 0 to 3, plus a name, an element type, a tips string, two extra strings and an optional
 * list of child attributes. Constructors set every string field to empty first, then fill name,
 * type and tips, and elType when it is given. The mask-taking forms supply an empty tips when
 * their mask bit is set. The AttrFactory held in Companion builds image attributes, and the static
 * createImage forwards to it.
 */
package cn.wellalix.exten.qm3.ev;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EvAttr implements Serializable {
    public static final int IMG = 2;

    public static final int LIST = 1;

    public static final int T = 0;

    public static final int URL = 3;

    public static final EvAttr.AttrFactory Companion = new EvAttr.AttrFactory((DefaultConstructorMarker)null);

    /**
     * Stays null until setChild is called. No constructor creates the list, so readers have to
     * handle null.
     */
    @Nullable
    private List<EvAttr> child;

    @NotNull
    private String childValueBindZdy;

    /**
     * Left at 0 when a constructor without it is used, such as the three-argument and two-argument
     * forms.
     */
    private int elType;

    @NotNull
    private String name;

    @NotNull
    private String tips;

    private int type;

    @NotNull
    private String value2zdy;

    /**
     * Leaves type and elType at 0, child null and every string empty.
     */
    public EvAttr() {
        this.name = "";
        this.tips = "";
        this.value2zdy = "";
        this.childValueBindZdy = "";
    }

    public EvAttr(int type, @NotNull String name, int elType, @NotNull String tips) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(tips, "tips");
        // Blanking every string first keeps all @NotNull fields non-null, including value2zdy and
        // childValueBindZdy, which this constructor does not take.
        this.name = "";
        this.tips = "";
        this.value2zdy = "";
        this.childValueBindZdy = "";
        this.name = name;
        this.type = type;
        this.tips = tips;
        this.elType = elType;
    }

    // default-argument bridge: bit 8 of mask means tips is omitted
    public EvAttr(int type, String name, int elType, String tips, int mask, DefaultConstructorMarker marker) {
        this(type, name, elType, (mask & 8) != 0 ? "" : tips);
    }

    public EvAttr(int type, @NotNull String name, @NotNull String tips) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(tips, "tips");
        this.name = "";
        this.tips = "";
        this.value2zdy = "";
        this.childValueBindZdy = "";
        this.name = name;
        this.type = type;
        this.tips = tips;
    }

    // default-argument bridge: bit 4 of mask means tips is omitted
    public EvAttr(int type, String name, String tips, int mask, DefaultConstructorMarker marker) {
        this(type, name, (mask & 4) != 0 ? "" : tips);
    }

    // the forms the Kotlin callers use with tips (and elType) left out; omitted tips are "" as in the bridges above
    public EvAttr(int type, @NotNull String name, int elType) { this(type, name, elType, ""); }

    /**
     * Delegates to the three-argument form, so tips ends up "" and elType 0.
     */
    public EvAttr(int type, @NotNull String name) { this(type, name, ""); }

    /**
     * Static entry point so callers can write EvAttr.createImage without going through Companion.
     */
    public static EvAttr createImage(@NotNull String zdyName, @NotNull String name) { return Companion.createImage(zdyName, name); }

    @Nullable
    public final List<EvAttr> getChild() {
        return this.child;
    }

    @NotNull
    public final String getChildValueBindZdy() {
        return this.childValueBindZdy;
    }

    public final int getElType() {
        return this.elType;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getTips() {
        return this.tips;
    }

    public final int getType() {
        return this.type;
    }

    @NotNull
    public final String getValue2zdy() {
        return this.value2zdy;
    }

    public final void setChild(@Nullable List<EvAttr> child) {
        this.child = child;
    }

    public final void setChildValueBindZdy(@NotNull String childValueBindZdy) {
        Intrinsics.checkNotNullParameter(childValueBindZdy, "<set-?>");
        this.childValueBindZdy = childValueBindZdy;
    }

    public final void setElType(int elType) {
        this.elType = elType;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setTips(@NotNull String tips) {
        Intrinsics.checkNotNullParameter(tips, "<set-?>");
        this.tips = tips;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setValue2zdy(@NotNull String value2zdy) {
        Intrinsics.checkNotNullParameter(value2zdy, "<set-?>");
        this.value2zdy = value2zdy;
    }

    public static final class AttrFactory {
        public AttrFactory(DefaultConstructorMarker marker) {
        }

        @NotNull
        public final EvAttr createImage(@NotNull String zdyName, @NotNull String name) {
            Intrinsics.checkNotNullParameter(zdyName, "zdyName");
            Intrinsics.checkNotNullParameter(name, "name");
            // Passing null tips with mask 8 selects the empty-string default. So
            // createImage("pic", "Cover") yields type 2, name "Cover", elType 0, tips "" and
            // value2zdy "pic".
            EvAttr attr = new EvAttr(EvAttr.IMG, name, 0, (String)null, 8, (DefaultConstructorMarker)null);
            attr.setValue2zdy(zdyName);
            return attr;
        }
    }
}
