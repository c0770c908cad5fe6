/*
 * Stand-in for LitePal 3.x (org.litepal), not served by any registry: the static entry point
 * (an object, so the Kotlin extensions in org.litepal.extension can hang on it; Java calls its
 * @JvmStatic members). find/findFirst/findLast return null when there is no such row. conditions
 * are a where clause with ? followed by its arguments. The work is done by LitePalStore.
 * Written from the project's callers; only the members they use.
 */
package org.litepal

import android.content.ContentValues
import android.content.Context

object LitePal {

    /** Reads assets/litepal.xml; the database opens on first use. */
    @JvmStatic
    fun initialize(context: Context) = LitePalStore.initialize(context)

    @JvmStatic
    fun select(vararg columns: String?): FluentQuery = FluentQuery().select(*columns)

    @JvmStatic
    fun where(vararg conditions: String?): FluentQuery = FluentQuery().where(*conditions)

    @JvmStatic
    fun order(column: String?): FluentQuery = FluentQuery().order(column)

    @JvmStatic
    fun count(modelClass: Class<*>): Int = FluentQuery().count(modelClass)

    @JvmStatic
    fun <T> find(modelClass: Class<T>, id: Long): T =
        LitePalStore.query(modelClass, null, "id=?", arrayOf(id.toString()), null, null, null).firstOrNull() as T

    /** Every row, or the rows with the given ids. */
    @JvmStatic
    fun <T> findAll(modelClass: Class<T>, vararg ids: Long): MutableList<T> =
        if (ids.isEmpty()) LitePalStore.query(modelClass, null, null, null, null, null, null)
        else LitePalStore.query(modelClass, null, "id IN (" + ids.joinToString(",") { "?" } + ")",
            Array(ids.size) { ids[it].toString() }, null, null, null)

    @JvmStatic
    fun <T> findFirst(modelClass: Class<T>): T =
        LitePalStore.query(modelClass, null, null, null, "id ASC", "1", null).firstOrNull() as T

    @JvmStatic
    fun <T> findLast(modelClass: Class<T>): T =
        LitePalStore.query(modelClass, null, null, null, "id DESC", "1", null).firstOrNull() as T

    /** Sets the given columns on row id; returns the rows changed. */
    @JvmStatic
    fun update(modelClass: Class<*>, values: ContentValues, id: Long): Int =
        LitePalStore.update(modelClass, values, "id=?", arrayOf(id))

    @JvmStatic
    fun updateAll(modelClass: Class<*>, values: ContentValues, vararg conditions: String?): Int =
        LitePalStore.update(modelClass, values, LitePalStore.whereClause(conditions),
            LitePalStore.whereArgs(conditions))

    @JvmStatic
    fun delete(modelClass: Class<*>, id: Long): Int = LitePalStore.delete(modelClass, "id=?", arrayOf(id))

    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String?): Int =
        LitePalStore.delete(modelClass, LitePalStore.whereClause(conditions), LitePalStore.whereArgs(conditions))

    /** Deletes the database file of that name (".db" added when missing); true if it existed. */
    @JvmStatic
    fun deleteDatabase(dbName: String): Boolean = LitePalStore.deleteDatabase(dbName)
}
