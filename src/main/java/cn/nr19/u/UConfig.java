package cn.nr19.u;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单配置：以名称打开的 SharedPreferences 文件（私有模式），按键读写字符串。
 * A named SharedPreferences file; used by the file selector to remember the last folder.
 */
public class UConfig {

    private final SharedPreferences nSp;

    public UConfig(Context ctx, String name) {
        nSp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void set(String key, String value) {
        nSp.edit().putString(key, value).apply();
    }

    public String get(String key, String def) {
        return nSp.getString(key, def);
    }

}
