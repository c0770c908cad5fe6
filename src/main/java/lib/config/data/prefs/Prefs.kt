/*
 * Thin key-receiver wrappers over AppUtils2. getString also turns a null result into def, so
 * callers get a non-null String.
 */
package lib.config.data.prefs

import app.ui.AppUtils2

/*
 * 设置的读写，写成以键为接收者的扩展函数，如 "msoThreadNumber".getInt(10)。
 * 与 AppUtils2.getInt/putInt 等读写同一个设置文件。
 */

fun String.getBoolean(def: Boolean): Boolean = AppUtils2.getBoolean(this, def)

fun String.putBoolean(value: Boolean) = AppUtils2.putBoolean(this, value)

fun String.getInt(def: Int): Int = AppUtils2.getInt(this, def)

fun String.putInt(value: Int) = AppUtils2.putInt(this, value)

fun String.getString(def: String): String = AppUtils2.getString(this, def) ?: def
