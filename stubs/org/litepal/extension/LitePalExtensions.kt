/*
 * Stand-in for LitePal 3.x (org.litepal), not served by any registry: the Kotlin reified
 * extensions of org.litepal.extension, which pass T::class.java to the LitePal and FluentQuery
 * members. Written from the project's callers; only the members they use.
 */
package org.litepal.extension

import android.content.ContentValues
import org.litepal.FluentQuery
import org.litepal.LitePal

/** The row with that id, or null. */
inline fun <reified T> LitePal.find(id: Long): T? = find(T::class.java, id)

inline fun <reified T> LitePal.update(values: ContentValues, id: Long): Int = update(T::class.java, values, id)

inline fun <reified T> FluentQuery.find(): MutableList<T> = find(T::class.java)

/** The first matching row, or null. */
inline fun <reified T> FluentQuery.findFirst(): T? = findFirst(T::class.java)
