/*
 * Small helpers that build strings from fixed sequences of parts, add rows to lists, fill a map,
 * and forward to AppUtils2 and app.ui routines. The top-level functions are mostly chained
 * StringBuilder appends, where a capacity argument only presizes the buffer and never limits the
 * text. StringHelper offers a parallel set under static names for callers that use the class name.
 * It also adds a whitespace-tolerant long parser, a view-to-bitmap helper and a symmetric cipher
 * wrapper. The helpers keep no state of their own.
 */
package app.util.text

import android.net.Uri
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem

import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.util.Log
import com.umeng.commonsdk.debug.UMLogUtils

import java.io.File
import java.nio.charset.Charset
import java.util.Objects

import kotlin.jvm.internal.Ref

import app.ui.AppUtils2

import org.xmlpull.v1.XmlPullParser

import com.google.android.exoplayer2.Format


// Small string-building and list helpers.

fun appendPositionDescription(p: XmlPullParser, sb: StringBuilder, str: String): String {
    // The returned text also includes anything sb held before the call, because this appends
    // rather than starting fresh.
    sb.append(p.positionDescription)
    sb.append(str); return sb.toString()
}

fun newStringBuffer(s: String) = StringBuffer().append(s)

fun newCharStringBuilder(c: Char): StringBuilder {
    return StringBuilder().append(
        c
    )
}

/**
 * The result is s, then l in decimal, then tail. For example, ("id=", 42, ";") gives "id=42;"
 * whatever capTail is.
 */
fun newSizedLongStringBuilder(
    capTail: Int,
    s: String,
    l: Long,
    tail: String
): StringBuilder {
    return StringBuilder(
        capTail
    ).append(
        s
    )
        .append(
            l
        )
        .append(tail)
}

fun buildFourParts(
    capTail: Int,
    s: String,
    p2: String,
    p3: String,
    tail: String
): StringBuilder {
    return StringBuilder(
        capTail
    ).append(
        s
    )
        .append(
            p2
        )
        .append(
            p3
        )
        .append(tail)
}

fun hashCodeMix(
    key: String,
    cap: Int,
    mask: Int
): Int {
    // Int arithmetic wraps on overflow, so the result can be negative. For example, key "a" (hash
    // 97) with cap 3 and mask 2 gives (97 + 3) * 2 = 200.
    return (key.hashCode() + cap) * mask
}

fun newStringBuilderFrom(s: String): StringBuilder {
    return StringBuilder().append(
        s
    )
}

fun buildTextWithInt(
    prefix: String,
    n: Int,
    suffix: String
): StringBuilder {
    return StringBuilder().append(
        prefix
    ).append(
        n
    ).append(suffix)
}

/**
 * For example, ("x=", 3, ", y=", 4, "") gives "x=3, y=4".
 */
fun buildTextWithTwoInts(
    prefix: String,
    n1: Int,
    mid: String,
    n2: Int,
    suffix: String
): StringBuilder {
    return StringBuilder().append(
        prefix
    ).append(
        n1
    )
        .append(mid)
        .append(n2)
        .append(suffix)
}

fun concatStrings(a: String, b: String): StringBuilder {
    return StringBuilder().append(
        a
    ).append(b)
}

fun concatThreeStrings(a: String, b: String, c: String): StringBuilder {
    return StringBuilder().append(
        a
    )
        .append(b)
        .append(c)
}

fun newIntRefChecked(v: Any?): Ref.IntRef {
    // This throws a NullPointerException when v is null. Otherwise the returned IntRef starts at 0
    // and has no link to v.
    kotlin.jvm.internal.Intrinsics.checkNotNull(v)
    return Ref.IntRef()
}

fun newObjectRefChecked(v: Any?): Ref.ObjectRef<Any?> {
    // Same check as above; the returned ObjectRef starts out holding null.
    kotlin.jvm.internal.Intrinsics.checkNotNull(v)
    return Ref.ObjectRef<Any?>()
}

/**
 * Writes msg followed directly by n at warning level through ExoPlayer's Log. For example,
 * ("count=", 5) logs "count=5".
 */
fun logWarning(cap: Int, msg: String, n: Int, tag: String) {
    val sb = StringBuilder(
        cap
    )
    sb.append(msg)
    sb.append(n)
    Log.w(tag, sb.toString())
}

fun addListItemAndAdvance(
    textPart: String,
    list: java.util.ArrayList<Any?>,
    pos: Int,
    advance: Int
): Int {
    list.add(
        IListItem(
            textPart
        )
    )
    // Returning pos + advance lets a caller keep a running position while adding rows one by one.
    return pos + advance
}

fun putFourEntries(
    v0: Int,
    m: HashMap<String, Int>,
    k0: String,
    v1: Int,
    k1: String,
    v2: Int,
    k2: String,
    v3: Int,
    k3: String
) {
    // Each value comes before its key in the parameter list. Entries are put in order k0 to k3, so
    // when two keys are equal the later value wins.
    m.put(
        k0,
        v0
    )
    m.put(k1, v1)
    m.put(k2, v2)
    m.put(k3, v3)
}

fun addEditListItem(
    textPart: String,
    key: String,
    flag: Int,
    list: java.util.ArrayList<Any?>
) {
    list.add(
        EdListItem(
            textPart,
            key,
            flag
        )
    )
}

fun addListItem(
    textPart: String,
    key: String,
    list: MutableList<Any?>
) {
    list.add(
        IListItem(
            textPart,
            key
        )
    )
}

fun addEditListItemPlain(
    textPart: String,
    key: String,
    list: MutableList<Any?>
) {
    list.add(
        EdListItem(
            textPart,
            key
        )
    )
}

fun logErrorWithThrowable(msg: String, err: Throwable, tag: String) {
    // The throwable is joined to the message as text, so only its toString() is logged, with no
    // stack trace.
    android.util.Log.e(
        tag,
        msg + err
    )
}

fun appendThreeStrings(
    sb: StringBuilder,
    part0: String,
    part1: String,
    part2: String
) {
    sb.append(
        part0
    )
        .append(
            part1
        )
        .append(part2)
}

fun scaleOffset(
    value: Float,
    base: Float,
    scale: Float,
    offset: Float
): Float {
    // Maps value linearly. For example, value 5, base 2, scale 3 and offset 1 give (5 - 2) * 3 + 1
    // = 10.
    return (value - base) * scale + offset
}

fun readViewFloatChecked(v: View, msg: String): Float = AppUtils2.getFloatValueSafe(v)

fun appendFourStrings(
    sb: StringBuilder,
    part0: String,
    part1: String,
    part2: String,
    part3: String
) {
    sb.append(
        part0
    )
        .append(
            part1
        )
        .append(part2)
        .append(part3)
}

fun readViewFloat(v: View, msg: String): Float = AppUtils2.getFloatValue(v)

fun isEmptyChecked(
    msg: String,
    param0: String,
    param1: String,
    param2: String,
    value: String
) = AppUtils2.isEmpty(value)

/**
 * Parts alternate text and number. For example, ("x", 3, "y", 4) gives "x3y4".
 */
fun buildFiveParts(
    cap: Int,
    p0: String,
    mid: Int,
    p1: String,
    tail: Int
): String {
    return StringBuilder(
        cap
    ).append(
        p0
    )
        .append(
            mid
        ).append(p1).append(tail).toString()
}

fun isNotEmptyChecked(
    msg: String,
    param0: String,
    param1: String,
    param2: String,
    value: String
) = AppUtils2.isNotEmpty(value)

fun buildLongText(
    cap: Int,
    s: String,
    l: Long,
    tail: String
): String {
    return StringBuilder(
        cap
    ).append(
        s
    )
        .append(
            l
        ).append(tail).toString()
}

fun buildStringFromThree(
    cap: Int,
    p0: String,
    mid: String,
    p1: String
): String {
    return StringBuilder(
        cap
    ).append(
        p0
    ).append(mid).append(p1).toString()
}

fun createBuilderWithId(id: Int): Format.Builder {
    val builder = Format.Builder(); builder.setId(id); return builder
}

fun toCheckedBytes(
    s: String,
    msg1: String,
    cs: Charset,
    msg2: String,
    cs2: String,
    msg3: String
): ByteArray {
    // Objects.requireNonNull throws a NullPointerException carrying msg1 for s or msg3 for cs2.
    // The returned bytes are s encoded with cs.
    Objects.requireNonNull(
        s,
        msg1
    )
    val b = s.toByteArray(cs)
    Objects.requireNonNull(
        cs2,
        msg3
    )
    return b
}

fun concatStringInt(prefix: String, n: Int) = prefix + n

fun createMalformedContainerException(
    cap: Int,
    prefix: String,
    n: Int,
    cause: Throwable
): ParserException {
    // The message is prefix followed by n, and cause is attached. The exception is returned for
    // the caller to throw.
    return ParserException.createForMalformedContainer(
        StringBuilder(
            cap
        ).append(
            prefix
        )
            .append(
                n
            ).toString(), cause
    )
}

fun concatStringIntString(prefix: String, n: Int, suffix: String) = prefix + n + suffix

/**
 * idx counts from the end starting at 1, so idx 1 is the last element. With size 4 and idx 2 this
 * reads list[2]; idx 0 or more than size is out of range.
 */
fun getFromEnd(list: List<Any?>, idx: Int) = list[list.size - idx]

fun concatTwoIntsAndStrings(p0: String, n0: Int, mid: String, n1: Int) = p0 + n0 + mid + n1

fun buildIntText(
    cap: Int,
    prefix: String,
    n: Int
): String {
    return StringBuilder(
        cap
    ).append(
        prefix
    ).append(n).toString()
}

fun concatStringLong(prefix: String, v: Long) = prefix + v

fun concatLongWrapped(prefix: String, v: Long, suffix: String) = prefix + v + suffix

fun concatUri(prefix: String, uri: Uri) = prefix + uri

fun concatFragment(prefix: String, f: Fragment, suffix: String) = prefix + f + suffix

fun concatFile(prefix: String, f: File) = prefix + f

fun concatFileWrapped(prefix: String, f: File, suffix: String) = prefix + f + suffix

fun concatException(prefix: String, e: Exception) = prefix + e

fun concatObject(prefix: String, obj: Any?) = prefix + obj

fun concatTwoStrings(a: String, b: String) = a + b

fun replaceRegex(pattern: String, input: String, repl: String) =
    pattern.toRegex().replace(input, repl)

fun concatThreeAll(a: String, b: String, c: String) = a + b + c

fun appendUrl(url: String, sb: StringBuilder): String {
    sb.append(UMLogUtils.makeUrl(url)); return sb.toString()
}

fun appendIntAndString(sb: StringBuilder, n: Int, text: String): String {
    return sb.append(n).append(text).toString()
}

/**
 * A null s becomes the text "null", so lengthPlus(null, 1) is 5.
 */
fun lengthPlus(s: String?, n: Int) = s.toString().length + n

fun appendTwoStrings(sb: StringBuilder, a: String, b: String): String {
    return sb.append(a).append(b).toString()
}

fun appendThreeAndGet(sb: StringBuilder, a: String, b: String, c: String): String {
    return sb.append(a).append(b).append(c).toString()
}

/**
 * 调用处以类名使用的文本、列表小工具：StringHelper.substringAfter(s, "=")、StringHelper.isEmptyText(s) 等。
 * 截取类找不到时返回 null，与 app.ui.StringUtilsKt 相同。
 */
object StringHelper {

    /**
     * isEmpty and isEmptyText are the same check, and isBlank and isBlankText are the same check.
     */
    @JvmStatic fun isEmpty(s: CharSequence?): Boolean = AppUtils2.isEmpty(s)
    @JvmStatic fun isEmptyText(s: CharSequence?): Boolean = AppUtils2.isEmpty(s)
    @JvmStatic fun isBlank(s: CharSequence?): Boolean = AppUtils2.isBlank(s)
    @JvmStatic fun isBlankText(s: CharSequence?): Boolean = AppUtils2.isBlank(s)

    /** 只看最后一个参数是否为空，前面的名称、值仅为检查说明 */
    @JvmStatic fun isEmptyChecked(a: String?, an: String?, b: String?, bn: String?, value: String?): Boolean = AppUtils2.isEmpty(value)
    /**
     * This is the negation of isEmptyChecked, so again only value decides the result.
     */
    @JvmStatic fun isNotEmptyChecked(a: String?, an: String?, b: String?, bn: String?, value: String?): Boolean = !AppUtils2.isEmpty(value)

    /** a 中含有 b，任一为 null 时为 false */
    @JvmStatic fun containsText(a: String?, b: String?): Boolean = a != null && b != null && a.contains(b)

    /**
     * These pass their arguments unchanged to app.ui. Below, before and left are further names for
     * substringBefore, and after and right for substringAfter.
     */
    @JvmStatic fun substringAfter(text: String?, t: String?): String? = app.ui.substringAfter(text, t)
    @JvmStatic fun substringAfterLast(text: String?, t: String?): String? = app.ui.substringAfterLast(text, t)
    @JvmStatic fun substringBefore(text: String?, t: String?): String? = app.ui.substringBefore(text, t)
    @JvmStatic fun substringBeforeLast(text: String?, t: String?): String? = app.ui.substringBeforeLast(text, t)
    @JvmStatic fun substringBetween(text: String?, left: String?, right: String?): String? = app.ui.substringBetween(text, left, right)
    @JvmStatic fun substringBeforeFrom(text: String?, start: Int, end: String?): String? = app.ui.substringBeforeFrom(text, start, end)
    @JvmStatic fun before(text: String?, t: String?): String? = app.ui.substringBefore(text, t)
    @JvmStatic fun after(text: String?, t: String?): String? = app.ui.substringAfter(text, t)
    @JvmStatic fun left(text: String?, t: String?): String? = app.ui.substringBefore(text, t)
    @JvmStatic fun right(text: String?, t: String?): String? = app.ui.substringAfter(text, t)
    @JvmStatic fun findRegex(text: String?, reg: String?): String? = app.ui.findRegex(text, reg)
    @JvmStatic fun toInt(obj: Any?): Int = app.ui.toInt(obj)

    /** 去掉空白后转为长整数，不能转换时为 0 */
    @JvmStatic fun toLong(obj: Any?): Long = try {
        // All whitespace is removed, not only at the ends, so " 1 2 " gives 12. Null gives 0
        // through the elvis operator. Text that does not parse, such as "1.5" or a number outside
        // the Long range, gives 0 through the catch.
        obj?.toString()?.replace(Regex("\\s"), "")?.toLong() ?: 0L
    } catch (e: Exception) {
        0L
    }

    /** 前 size 个字符，文本不足 size 个字符时为 null */
    @JvmStatic fun truncateTo(text: String?, size: Int): String? = if (text == null) null else app.ui.truncateTo(text, size)
    @JvmStatic fun firstChars(text: String?, size: Int): String? = truncateTo(text, size)

    /**
     * String concatenation turns a null operand into "null", so concatStrings(null, "x") gives
     * "nullx". The StringBuilder helpers below treat null the same way.
     */
    @JvmStatic fun concatStrings(a: String?, b: String?): String = a + b
    @JvmStatic fun concatTwoStrings(a: String?, b: String?): String = a + b
    @JvmStatic fun concatException(prefix: String?, e: Exception?): String = prefix + e
    @JvmStatic fun newStringBuilderFrom(s: String?): StringBuilder = StringBuilder().append(s)
    @JvmStatic fun buildTextWithInt(prefix: String?, n: Int, suffix: String?): StringBuilder = StringBuilder().append(prefix).append(n).append(suffix)
    @JvmStatic fun appendTwoStrings(sb: StringBuilder, a: String?, b: String?): String = sb.append(a).append(b).toString()

    /** 把 name 作为一项加入 list，返回下一个位置 pos + advance */
    @JvmStatic fun addItem(name: String, list: MutableList<in IListItem>, pos: Int, advance: Int): Int {
        list.add(IListItem(name))
        return pos + advance
    }

    /** 控件在屏幕上的坐标，msg 仅为说明 */
    @JvmStatic fun readViewFloat(v: View, msg: String?): Float = AppUtils2.getX(v)
    /**
     * Returns AppUtils2.getY(v), the counterpart of readViewFloat, which returns getX. getViewY
     * below returns its value as an Int.
     */
    @JvmStatic fun readViewFloatChecked(v: View, msg: String?): Float = AppUtils2.getY(v)
    @JvmStatic fun getViewY(v: View, msg: String?): Int = AppUtils2.getViewY(v)

    @JvmStatic fun saveValue(key: String, value: String?) = AppUtils2.putString(key, value)

    /** 把控件按当前大小画到一张新图上 */
    @JvmStatic fun drawToBitmap(v: View, config: android.graphics.Bitmap.Config): android.graphics.Bitmap {
        // Each side is at least 1 pixel, because createBitmap rejects a zero size. A view not yet
        // laid out therefore yields a 1 x 1 bitmap.
        val b = android.graphics.Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), config)
        v.draw(android.graphics.Canvas(b))
        return b
    }

    /**
     * Runs a DES, DESede or AES cipher ("transform") over data. mode is the cipher's mode and
     * padding, e.g. "CBC/PKCS5Padding"; ECB modes use no iv. encrypt false decrypts.
     */
    @JvmStatic fun cipher(data: ByteArray, iv: ByteArray, transform: String, mode: String, key: ByteArray, encrypt: Boolean): ByteArray {
        // transform names both the cipher and the key algorithm. For example, "AES" with
        // "CBC/PKCS5Padding" requests "AES/CBC/PKCS5Padding".
        val c = javax.crypto.Cipher.getInstance("$transform/$mode")
        // The key length must suit the algorithm, for example 16, 24 or 32 bytes for AES, or init
        // throws.
        val keySpec = javax.crypto.spec.SecretKeySpec(key, transform)
        val opMode = if (encrypt) javax.crypto.Cipher.ENCRYPT_MODE else javax.crypto.Cipher.DECRYPT_MODE
        // The uppercase check also matches "ecb/...". Every other mode gets iv, whose length must
        // equal the cipher's block size, for example 16 bytes for AES.
        if (mode.uppercase().startsWith("ECB")) c.init(opMode, keySpec)
        else c.init(opMode, keySpec, javax.crypto.spec.IvParameterSpec(iv))
        // doFinal processes all of data in one call. With a padding mode, a decrypt that finds bad
        // padding throws instead of returning bytes.
        return c.doFinal(data)
    }
}
