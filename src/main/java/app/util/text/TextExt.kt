/*
 * Forwards text checks to AppUtils2 in both plain and extension forms, and expands one-character
 * codes in text using a table read from assets.
 */
@file:JvmName("TextExt")

package app.util.text

import app.ui.AppUtils2
import cn.wellalix.config.App

/*
 * 文本判断与口令解码，既可 isEmptyText(s)，也可 s.isEmptyText()。
 */

fun isEmpty(s: CharSequence?): Boolean = AppUtils2.isEmpty(s)

fun isEmptyText(s: CharSequence?): Boolean = AppUtils2.isEmpty(s)

/**
 * Both isEmptyText forms would compile to the same static TextExt method taking a CharSequence, so
 * the extension needs another JVM name; isBlankTextOf and decodeTextOf exist for the same reason.
 */
@JvmName("isEmptyTextOf")
fun CharSequence?.isEmptyText(): Boolean = AppUtils2.isEmpty(this)

fun CharSequence?.isNullOrEmptyText(): Boolean = AppUtils2.isEmpty(this)

fun isBlankText(s: CharSequence?): Boolean = AppUtils2.isBlank(s)

@JvmName("isBlankTextOf")
fun CharSequence?.isBlankText(): Boolean = AppUtils2.isBlank(this)

fun CharSequence?.isNullOrBlankText(): Boolean = AppUtils2.isBlank(this)

/** 两者都为 null 也算相等 */
fun String?.equalsText(other: String?): Boolean = AppUtils2.isEqual(this, other)

fun getBooleanFlag(key: String, def: Boolean): Boolean = AppUtils2.getBoolean(key, def)

/**
 * 口令解码：按 assets/txtziplib.txt 中“短码 原文”的对照（只取一个字符的短码）把短码换回原文，
 * 其它字符原样保留。对照表读不到时返回 null。
 */
fun decodeText(t: String?): String? {
    if (t == null) return null
    val lib = app.ui.FileUtils.readAsset(App.getContext(), "txtziplib.txt") ?: return null
    val map = HashMap<String, String>()
    for (line in lib.split("\n", "\r")) {
        val i = line.indexOf(' ')
        // Skips lines with no space or with a leading space, including the empty pieces left by
        // \r\n endings; the value keeps everything after the first space.
        if (i <= 0) continue
        val w = line.substring(0, i)
        val v = line.substring(i + 1)
        if (w.length == 1 && v.isNotEmpty()) map[w] = v
    }
    val builder = StringBuilder()
    // For example, with the line "a apple", input "ab" becomes "appleb"; when two lines share a
    // code, the later line wins.
    for (c in t) {
        val s = c.toString()
        builder.append(map[s] ?: s)
    }
    return builder.toString()
}

@JvmName("decodeTextOf")
fun String?.decodeText(): String? = decodeText(this)
