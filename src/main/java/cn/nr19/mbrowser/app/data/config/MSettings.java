/*
 * Thin wrapper over one private SharedPreferences file named by SETTING. It offers set and get
 * overloads for boolean, int and String values, keyed either by an MSetupKeys constant or by a raw
 * string. Setters write asynchronously with apply(). The enum-keyed int and String getters forward
 * to the string-keyed versions. Those recover from a stored value of the wrong type by deleting
 * the key and returning the default.
 */
package cn.nr19.mbrowser.app.data.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;

/*

   应用配置参数管理器,用于实现应用参数设置以及获取
   - 这是通用管理器,具体配置的逻辑不要写在此处

*/
public class MSettings {

    /**
     * Name of the preferences file shared by every accessor here; changing it leaves all
     * previously saved settings unread.
     */
    public static final String SETTING = "setup";

    /*

       Setting Set

    */
    public static void set(MSetupKeys key, boolean b){
        // apply() returns before the write reaches disk, but a following get sees the new
        // in-memory value at once.
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(key.toString(),b);
        editor.apply();
    }
    /**
     * Stores under key.name(), the same form the enum-keyed int getter passes on, so a value
     * written here is read back by get(key, int).
     */
    public static void set(MSetupKeys key, int b){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt(key.name(),b);
        editor.apply();
    }
    public static void set(MSetupKeys key, String b){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(key.toString(),b);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static int get(MSetupKeys key, int Default){
        return get(key.name(), Default);
    }
    public static String get(MSetupKeys key, String Default){
        return get(key.name(), Default);
    }
    public static boolean get(MSetupKeys key, boolean Default){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return data.getBoolean(key.toString(),Default);
    }

    /*

       使用字符串键来设置

    */

    public static void set(String key, int b){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt(key,b);
        editor.apply();
    }
    /**
     * String-keyed setters use the key text unchanged, so callers passing MSetupKeys.x.toString()
     * share entries with the enum-keyed boolean and String methods.
     */
    public static void set(String key, String b){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(key,b);
        editor.apply();
    }
    public static void set(String key, boolean b){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(key,b);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static int get(String key, int Default){
        // SharedPreferences throws if the key holds another type. The catch deletes that entry and
        // returns Default: a String stored under an int key yields Default, and the next read
        // finds no key.
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        try {
            return data.getInt(key,Default);
        }catch (Exception e){
            MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
            return Default;
        }
    }
    @SuppressLint("CommitPrefEdits")
    public static boolean get(String key , boolean Default){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        try {
            return data.getBoolean(key,Default);
        }catch (Exception e){
            MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
            return Default;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static String get(String key,String Default){
        SharedPreferences data = MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        try {
            return data.getString(key,Default);
        }catch (Exception e){
            MyApp.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
            return Default;
        }
    }


}
