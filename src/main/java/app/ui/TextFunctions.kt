/*
 * Gives the StringUtilsKt text functions Kotlin-friendly forms: most are offered as a top-level
 * function plus an extension on String? with a JvmName ending in Of. The StringUtils object
 * exposes the same calls as static members under many alias names. The file-level JvmName makes
 * Java see the top-level functions on a class called TextFunctions. Some wrappers check their
 * arguments for null before calling StringUtilsKt while others pass null on, and the emptiness and
 * equality helpers forward to AppUtils2.
 */
@file:JvmName("TextFunctions")

package app.ui

/*
 * StringUtilsKt 的文本函数在 Kotlin 中的写法：既可 substringAfter(text, "=")，也可 text.substringAfter("=")。
 * 找不到时返回 null（与 StringUtilsKt 相同），text 为 null 时也返回 null。
 */

fun substringAfter(text: String?, t1: String?): String? =
    if (text == null || t1 == null) null else StringUtilsKt.substringAfter(text, t1)

/**
 * The Of name avoids a JVM clash with the top-level substringAfter, which compiles to the same
 * static signature.
 */
@JvmName("substringAfterOf")
fun String?.substringAfter(t1: String?): String? = substringAfter(this, t1)

/**
 * Null text or t1 returns null here, so StringUtilsKt.substringAfterLast only ever gets non-null
 * strings.
 */
fun substringAfterLast(text: String?, t1: String?): String? =
    if (text == null || t1 == null) null else StringUtilsKt.substringAfterLast(text, t1)

@JvmName("substringAfterLastOf")
fun String?.substringAfterLast(t1: String?): String? = substringAfterLast(this, t1)

/**
 * Unlike the After functions, nulls are passed to StringUtilsKt unchanged and it decides the
 * result.
 */
fun substringBefore(text: String?, delimiter: String?): String? = StringUtilsKt.substringBefore(text, delimiter)

@JvmName("substringBeforeOf")
fun String?.substringBefore(delimiter: String?): String? = substringBefore(this, delimiter)

fun substringBeforeLast(text: String?, delimiter: String?): String? = StringUtilsKt.substringBeforeLast(text, delimiter)

@JvmName("substringBeforeLastOf")
fun String?.substringBeforeLast(delimiter: String?): String? = substringBeforeLast(this, delimiter)

/**
 * Only text and left are null-checked; a null right is passed on.
 */
fun substringBetween(text: String?, left: String?, right: String?): String? =
    if (text == null || left == null) null else StringUtilsKt.substringBetween(text, left, right)

@JvmName("substringBetweenOf")
fun String?.substringBetween(left: String?, right: String?): String? = substringBetween(this, left, right)

fun substringBeforeFrom(text: String?, startIndex: Int, end: String?): String? =
    if (text == null || end == null) null else StringUtilsKt.substringBeforeFrom(text, startIndex, end)

@JvmName("substringBeforeFromOf")
fun String?.substringBeforeFrom(startIndex: Int, end: String?): String? = substringBeforeFrom(this, startIndex, end)

fun findRegex(text: String?, reg: String?): String? = StringUtilsKt.findRegex(text, reg)

fun findFirstGroups(text: String, reg: String): List<String>? = StringUtilsKt.findFirstGroups(text, reg)

@JvmName("findFirstGroupsOf")
fun String.findFirstGroups(reg: String): List<String>? = findFirstGroups(this, reg)

fun escapeChars(text: String?, chars: String?): String = StringUtilsKt.escapeChars(text, chars)

@JvmName("escapeCharsOf")
fun String?.escapeChars(chars: String?): String = escapeChars(this, chars)

fun truncateTo(text: String, size: Int): String? = StringUtilsKt.truncateTo(text, size)

@JvmName("truncateToOf")
fun String.truncateTo(size: Int): String? = truncateTo(this, size)

fun insertAt(text: String, insertText: String, position: Int, endPosition: Int): String =
    StringUtilsKt.insertAt(text, insertText, position, endPosition)

/** 去掉空白后转为整数，不能转换时为 0 */
fun toInt(obj: Any?): Int = StringUtilsKt.toInt(obj)

/**
 * parseInt, toInt and the int and toNumber extensions below all end in the same
 * StringUtilsKt.toInt.
 */
fun parseInt(obj: Any?): Int = StringUtilsKt.toInt(obj)

/** 文本转整数，不能转换时为 0 */
fun String?.int(): Int = StringUtilsKt.toInt(this)

fun String?.toNumber(): Int = StringUtilsKt.toInt(this)

/** 第一个 t 之前 */
fun String?.strLeft(t: String?): String? = substringBefore(this, t)

/** 最后一个 t 之后 */
fun String?.strRightBack(t: String?): String? = substringAfterLast(this, t)

/** text 中 t 之前的部分 */
fun textLeft(text: String?, t: String?): String? = substringBefore(text, t)

/**
 * 文本函数的类名写法：StringUtils.findRegex(code, reg) 等。
 */
object StringUtils {
    @JvmStatic
    fun findRegex(text: String?, reg: String?): String? = StringUtilsKt.findRegex(text, reg)

    @JvmStatic
    fun toInt(obj: Any?): Int = StringUtilsKt.toInt(obj)

    /** 最后一个 t 之前的部分 */
    @JvmStatic
    fun getLeftOfLast(text: String?, t: String?): String? = StringUtilsKt.substringBeforeLast(text, t)

    @JvmStatic
    fun textBefore(text: String?, t: String?): String? = StringUtilsKt.substringBefore(text, t)

    // textAfter repeats the null check of the top-level substringAfter instead of calling it; the
    // result is the same.
    @JvmStatic
    fun textAfter(text: String?, t: String?): String? =
        if (text == null || t == null) null else StringUtilsKt.substringAfter(text, t)

    /* 第一个 t 之前 / 之后 */
    @JvmStatic fun left(text: String?, t: String?): String? = substringBefore(text, t)
    // left, before, leftOf and getLeft call the member substringBefore below, because inside this
    // object a member takes precedence over the top-level function.
    @JvmStatic fun before(text: String?, t: String?): String? = substringBefore(text, t)
    @JvmStatic fun leftOf(text: String?, t: String?): String? = substringBefore(text, t)
    @JvmStatic fun getLeft(text: String?, t: String?): String? = substringBefore(text, t)
    // The full name app.ui.substringBefore is needed: an unqualified call would resolve to this
    // member and recurse without end.
    @JvmStatic fun substringBefore(text: String?, t: String?): String? = app.ui.substringBefore(text, t)
    @JvmStatic fun right(text: String?, t: String?): String? = substringAfter(text, t)
    @JvmStatic fun after(text: String?, t: String?): String? = substringAfter(text, t)
    @JvmStatic fun rightOf(text: String?, t: String?): String? = substringAfter(text, t)
    @JvmStatic fun getRight(text: String?, t: String?): String? = substringAfter(text, t)
    // Qualified for the same reason as substringBefore, otherwise this member would call itself.
    @JvmStatic fun substringAfter(text: String?, t: String?): String? = app.ui.substringAfter(text, t)

    /** 从 start 起第一个 end 之前 */
    @JvmStatic fun leftOf(text: String?, start: Int, end: String?): String? = app.ui.substringBeforeFrom(text, start, end)

    /* 最后一个 t 之前 / 之后 */
    @JvmStatic fun leftLast(text: String?, t: String?): String? = app.ui.substringBeforeLast(text, t)
    @JvmStatic fun leftOfLast(text: String?, t: String?): String? = app.ui.substringBeforeLast(text, t)
    // rightLast, rightOfLast and afterLast share one top-level call, which returns null for a null
    // text or t before StringUtilsKt is reached.
    @JvmStatic fun rightLast(text: String?, t: String?): String? = app.ui.substringAfterLast(text, t)
    @JvmStatic fun rightOfLast(text: String?, t: String?): String? = app.ui.substringAfterLast(text, t)
    @JvmStatic fun afterLast(text: String?, t: String?): String? = app.ui.substringAfterLast(text, t)

    // Qualified because the member has the same name and parameters; a null right passes through
    // as in the top-level form.
    @JvmStatic fun substringBetween(text: String?, left: String?, right: String?): String? = app.ui.substringBetween(text, left, right)

    /** 在 chars 前加反斜杠（已转义的不再加） */
    @JvmStatic fun escape(text: String?, chars: String?): String = app.ui.escapeChars(text, chars)

    @JvmStatic fun toNumber(obj: Any?): Int = StringUtilsKt.toInt(obj)

    // isEqual and eq are the same AppUtils2 call under two names.
    @JvmStatic fun isEmpty(s: CharSequence?): Boolean = AppUtils2.isEmpty(s)
    @JvmStatic fun isBlank(s: CharSequence?): Boolean = AppUtils2.isBlank(s)
    @JvmStatic fun isEqual(a: Any?, b: Any?): Boolean = AppUtils2.isEqual(a, b)
    @JvmStatic fun eq(a: Any?, b: Any?): Boolean = AppUtils2.isEqual(a, b)
}
