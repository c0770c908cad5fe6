package app.util.text

import androidx.recyclerview.widget.RecyclerView

import org.xmlpull.mxp1.MXParser

import s.w.t.a.n.e.c.b
import s.w.t.a.n.m.a1.e
import s.w.t.a.n.m.a1.h

// Helpers of StringHelper.kt whose parameter types are library classes under obfuscated names
// (s.w.t.a.n.*), a parser class no dependency provides (org.xmlpull.mxp1.MXParser) and an
// obfuscated RecyclerView member (A()). None is called. Kept apart so StringHelper.kt compiles;
// this file stays out of the build until those names are known.

fun appendClassName(d: e, sb: StringBuilder): String { sb.append(d::class); return sb.toString() }

/**
 * This appends the KClass's string form, not the handle's own toString.
 */
fun appendHandleClassName(handle: h, sb: StringBuilder): String {
    sb.append(handle::class); return sb.toString()
}

/**
 * sb is a StringBuffer, so its appends are synchronized.
 */
fun appendPrintableChar(parser: MXParser, c: Char, sb: StringBuffer): String {
    sb.append(
        parser.printable(
            c
        )
    ); return sb.toString()
}

fun concatAroundObject(head: String, obj: e, tail: String): StringBuilder {
    return StringBuilder().append(head)
        .append(obj)
        .append(tail)
}

fun concatAroundHandle(head: String, obj: h, tail: String): StringBuilder {
    return StringBuilder().append(head)
        .append(obj)
        .append(tail)
}

fun getBooleanChecked(flags: b.b_2, flag: Int, msg: String): Boolean = flags.d(flag)

fun appendRecyclerPosition(rv: RecyclerView, sb: StringBuilder): String {
    sb.append(rv.A()); return sb.toString()
}
