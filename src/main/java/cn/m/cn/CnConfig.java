/*
 * Wraps one named, private SharedPreferences file per instance; set writes with apply, so the
 * value can be read at once while the disk write happens in the background.
 */
package cn.m.cn;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单配置，按名称存在各自的 SharedPreferences 里
 * new CnConfig(ctx,"ceye").set("state",true);
 */
public class CnConfig {

    private SharedPreferences nSp;

    public CnConfig(Context ctx, String name) {
        nSp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void set(String key, String value) {
        nSp.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        nSp.edit().putBoolean(key, value).apply();
    }

    /**
     * 取文本，未存过时返回 def
     */
    public String get(String key, String def) {
        try {
            // A key stored with another type throws ClassCastException; for example, after
            // set("state", true), get("state", "x") returns "x".
            return nSp.getString(key, def);
        } catch (ClassCastException e) {
            // 同名键存的不是文本
            return def;
        }
    }

    /**
     * 取开关，未存过时返回 def
     */
    public boolean get(String key, boolean def) {
        try {
            return nSp.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

}
