/*
 * Serializable description of a script. It holds string fields such as sign, name, runat, version,
 * info, path and code, a match list, a require list, a resource map and a stop flag. The strings
 * start empty except version, which starts as "1", and every string setter rejects null with an
 * exception. require and resource are public fields used directly, while match goes through
 * accessors.
 */
package cn.wellalix.config.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ScriptItem implements Serializable {

    @NotNull
    private String sign = "";

    @NotNull
    private String name = "";

    @NotNull
    private String runat = "";

    /**
     * Public and mutable, so callers add entries in place rather than through a setter.
     */
    @NotNull
    public List<String> require = new ArrayList<>();

    @NotNull
    public Map<String, String> resource = new HashMap<>();

    /**
     * getMatch returns this live list, so edits through it change the item; setMatch swaps in the
     * given list without copying.
     */
    @NotNull
    private List<String> match = new ArrayList<>();

    /**
     * Starts as the string "1" rather than empty, so an item whose version is never set still
     * reports 1.
     */
    @NotNull
    private String version = "1";

    @NotNull
    private String info = "";

    /**
     * False until setStop(true) is called.
     */
    private boolean stop;

    @NotNull
    private String path = "";

    @NotNull
    private String code = "";

    @NotNull
    public final String getSign() {
        return sign;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    @NotNull
    public final String getRunat() {
        return runat;
    }

    public final void setRunat(@NotNull String runat) {
        Intrinsics.checkNotNullParameter(runat, "<set-?>");
        this.runat = runat;
    }


    @NotNull
    public final List<String> getMatch() {
        return match;
    }

    public final void setMatch(@NotNull List<String> match) {
        Intrinsics.checkNotNullParameter(match, "<set-?>");
        this.match = match;
    }

    @NotNull
    public final String getVersion() {
        return version;
    }

    public final void setVersion(@NotNull String version) {
        Intrinsics.checkNotNullParameter(version, "<set-?>");
        this.version = version;
    }

    @NotNull
    public final String getInfo() {
        return info;
    }

    public final void setInfo(@NotNull String info) {
        Intrinsics.checkNotNullParameter(info, "<set-?>");
        this.info = info;
    }


    public final boolean getStop() {
        return stop;
    }

    public final void setStop(boolean stop) {
        this.stop = stop;
    }

    @NotNull
    public final String getPath() {
        return path;
    }

    public final void setPath(@NotNull String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }

    @NotNull
    public final String getCode() {
        return code;
    }

    public final void setCode(@NotNull String code) {
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

}
