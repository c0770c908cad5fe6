/*
 * Static wrappers over Android SharedPreferences for int, String and boolean values, kept in the
 * "setup" file unless an int overload names another file. Every method reaches preferences through
 * App.ctx, so that context must be set before any call. When a read or write throws, the key is
 * removed from its file and reads return the supplied default, so a key holding a value of the
 * wrong type is wiped on the next mismatched read. Writes use apply(), so they are queued
 * asynchronously rather than finished when the method returns.
 */
package cn.wellalix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.wellalix.config.App;

public class Configs {

    /**
     * Name of the preferences file used by every overload that takes no app argument.
     */
    public static final String SETTING="setup";

    /*↓======================int↑=====================*/

    public static void set(String key,int vul){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, vul); // value to store
            editor.apply();
        } catch (Exception e){
            // The removal runs outside the try, so an exception thrown here, for example with
            // App.ctx null, reaches the caller.
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }

    /**
     * Same as the int setter above, but it writes into the preferences file named by app instead
     * of SETTING.
     */
    public static void set(String app, String key,int vul){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(app, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, vul); // value to store
            editor.apply();
        } catch (Exception e){
            App.ctx.getSharedPreferences(app, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }
    /*↓======================string↑=====================*/

    public static void set(String key,String vul){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, vul); // value to store
            editor.apply();
        } catch (Exception e){
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }
    /*↓======================boolean↑=====================*/

    public static void set(String key,boolean vul){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, vul); // value to store
            editor.apply();
        } catch (Exception e){
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
        }
    }


    /*↓======================int↑=====================*/
    public static int get(String key,int default_value){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            return sp.getInt(key, default_value);
        } catch (Exception e){
            // Example: if "k" was stored with the String setter, getInt throws ClassCastException,
            // "k" is removed and default_value is returned, and later reads return the default
            // without error.
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
            return default_value;
        }
    }

    /**
     * Reads from the file named by app; pairs with the three-argument setter, and a failure there
     * clears the key only in that file.
     */
    public static int get(String app, String key,int default_value){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(app, Context.MODE_PRIVATE);
            return sp.getInt(key, default_value);
        } catch (Exception e){
            App.ctx.getSharedPreferences(app, Context.MODE_PRIVATE).edit().remove(key).apply();
            return default_value;
        }
    }
    /*↓======================boolean↑=====================*/
    public static boolean get(String key,boolean default_value){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            return sp.getBoolean(key, default_value);
        } catch (Exception e){
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
            return default_value;
        }

    }
    /*↓======================String↑=====================*/

    public static String get(String key,String default_value){
        try{
            SharedPreferences sp = App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
            // Returns default_value, which may itself be null, when the key is absent.
            return sp.getString(key, default_value);
        } catch (Exception e){
            App.ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().remove(key).apply();
            return default_value;
        }
    }

    /*↓======================其它叫法↑=====================*/

    public static void put(String key,String vul){
        set(key, vul);
    }

    /**
     * Alias for the int set(key, vul) overload, so the value goes to SETTING.
     */
    public static void putInt(String key,int vul){
        set(key, vul);
    }

    /**
     * Alias for the int get overload; a wrongly typed stored value is removed and the default
     * returned, as there.
     */
    public static int getInt(String key,int default_value){
        return get(key, default_value);
    }
}
