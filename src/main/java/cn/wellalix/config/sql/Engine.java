/*
 * Represents one search-engine rule as a LitePal row that can also be exported to and imported
 * from JSON. A plain rule keeps its address in value; a bundled rule sets bale and keeps a JSON
 * array of sub-rules in value. toJson moves that array under the key engs, and Companion.fromJson
 * moves it back into value. New engines are placed after the stored ones: setValue and fromJson
 * both set position to the row count plus one.
 */
package cn.wellalix.config.sql;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.ui.AppUtils2;

public final class Engine extends LitePalSupport implements Serializable {
    /**
     * Stateless parser reached as Engine.Companion; the marker argument is ignored.
     */
    public static final JsonParser Companion = new JsonParser(null);
    private long id;
    @NotNull
    private String name;
    @NotNull
    private String icon;
    @NotNull
    private String value;
    private int version;
    @NotNull
    private String update;
    /**
     * Set for bundled rules; while it is true, value must hold a JSON array string for toJson to
     * succeed.
     */
    private boolean bale;
    private int position;

    public Engine() {
        this.name = "";
        this.icon = "";
        this.value = "";
        // A new engine starts at version 1.
        this.version = 1;
        this.update = "";
    }

    public Engine(@NotNull String name, @NotNull String url) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.name = "";
        this.icon = "";
        this.value = "";
        this.version = 1;
        this.update = "";
        this.name = name;
        // setValue sees position 0 and sets it to count + 1. The next line sets the same
        // count + 1. With 3 stored engines the final position is 4.
        this.setValue(url);
        this.position = LitePal.count(Engine.class) + 1;
    }

    public Engine(@NotNull String name) {
        this(name, "");
    }

    /**
     * When bit 2 of defaultMask is set, url was left out and becomes "": mask 2 passes "", mask 0
     * passes url. The marker is ignored.
     */
    public Engine(String name, String url, int defaultMask, DefaultConstructorMarker marker) {
        //这里处理默认参数
        this(name, 0 == (defaultMask & 2) ? url : "");
    }

    public final long getId() {
        return this.id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final void setName(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.name = value;
    }

    @NotNull
    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.icon = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }


    public final void setValue(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.value = value;
        // Only an engine whose position is still 0 gets one: with 7 stored engines it becomes 8,
        // and a later setValue on that engine leaves 8 in place.
        if (position == 0) {
            this.position = LitePal.count(Engine.class) + 1;
        }
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setVersion(int value) {
        this.version = value;
    }

    @NotNull
    public final String getUpdate() {
        return this.update;
    }

    public final void setUpdate(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.update = value;
    }

    public final boolean getBale() {
        return this.bale;
    }

    public final void setBale(boolean value) {
        this.bale = value;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int value) {
        this.position = value;
    }

    @NotNull
    public final String toJson() {
        try {
            // Starts from AppUtils2's JSON of this engine, so icon and bale never reach the
            // export, and update is dropped only when empty.
            JSONObject obj = new JSONObject(AppUtils2.toJson(this));
            obj.remove("icon");
            obj.remove("bale");
            if (this.update.length() == 0) {
                obj.remove("update");
            }
            // A bundled engine's value is swapped for a parsed engs array; if value is not a JSON
            // array, the JSONException is rethrown through sneakyThrow.
            if (this.bale) {
                obj.remove("value");
                obj.put("engs", new JSONArray(this.value));
            }

            String json = obj.toString();
            Intrinsics.checkExpressionValueIsNotNull(json, "obj.toString()");
            return json;
        } catch (Throwable e) {
            // Rethrows the original exception unchanged, so toJson needs no throws clause while
            // callers still see the checked JSONException.
            throw sneakyThrow(e);
        }
    }

    //不声明地原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable is thrown as is; the RuntimeException return
        // type only lets callers write throw.
        throw (T) thrown;
    }

    public static final class JsonParser {
        public JsonParser(DefaultConstructorMarker marker) {
        }


        @Nullable
        public final Engine fromJson(@NotNull String string) {
            Intrinsics.checkParameterIsNotNull(string, "string");
            try {
                Gson gson = new Gson();
                // Gson fills the fields whose names match the JSON keys; engs has no matching
                // field, so it is read separately below.
                Engine engine = gson.fromJson(string, Engine.class);
                JSONObject json = new JSONObject(string);

                //存在，说明此规则是捆绑规则
                if (!json.isNull("engs")) {
                    engine.setBale(true);
                    String value = json.getJSONArray("engs").toString();
                    Intrinsics.checkExpressionValueIsNotNull(value, "json.getJSONArray(\"engs\").toString()");
                    // Puts the array text back into value, reversing toJson; position is set again
                    // a few lines below.
                    engine.setValue(value);
                }
                if (engine != null) {
                    // Every parsed engine goes to the end: with 4 stored engines it gets position
                    // 5, whatever position the JSON held.
                    engine.setPosition(LitePal.count(Engine.class) + 1);
                }
                return engine;
            } catch (Exception ex) {
                // Malformed JSON is only logged, and the method returns null instead of throwing.
                ex.printStackTrace();
            }
            return null;
        }


    }
}
