/*
 * Reads and writes single int, String and boolean settings, each call opening the preferences file
 * and applying one change. Writes go out with apply(), so they return before the data reaches
 * disk. If a read throws, for example a ClassCastException because the key holds a value of
 * another type, the key is removed and the caller's default is returned, so the next read of that
 * key finds nothing stored and gets the default without an exception.
 */
package cn.nr19.u;

import android.content.Context;
import android.content.SharedPreferences;

import cn.nr19.mbrowser.App;

/**
 * Typed wrappers over the "setup" SharedPreferences file, opened in private mode. Every call
 * needs App.ctx.
 */
public class MSettings {

    public static final String SETTING = "setup";

    public static void set(String key,int value) {
        try {
            SharedPreferences.Editor edit = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
            edit.putInt(key,value);
            edit.apply();
        } catch (Exception e) {
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key);
        }
    }

    public static void set(String key,String value) {
        try {
            SharedPreferences.Editor edit = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
            edit.putString(key,value);
            edit.apply();
        } catch (Exception e) {
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key);
        }
    }

    public static void set(String key,boolean value) {
        try {
            SharedPreferences.Editor edit = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
            edit.putBoolean(key,value);
            edit.apply();
        } catch (Exception e) {
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key);
        }
    }

    public static int get(String key,int def) {
        try {
            // A stored value of another type makes getInt throw, which sends control to the
            // removal below.
            return App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getInt(key,def);
        } catch (Exception e) {
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
        // Reached only after the catch, so a failed read always returns the caller's default.
        return def;


    }

    public static boolean get(String key,boolean def) {
        try {
            return App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(key,def);
        } catch (Exception e) {
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
        return def;
    }

    public static String get(String key,String def) {
        try {
            return App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getString(key,def);
        } catch (Exception e) {
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
        return def;
    }

}
