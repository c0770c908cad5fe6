/*
 * Kotlin entry points that forward every call unchanged to OItemListKt, each offered both as a
 * plain top-level function and as an extension on the list. On the JVM both forms would compile to
 * static methods with the same name and parameter types, so each extension carries a JvmName
 * ending in Of.
 */
package app.net.state

import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItems
import cn.wellalix.utils.net.nex.NexResultItem

/*
 * OItemListKt 的函数在 Kotlin 中的写法：既可 getValueByKey(list, "url")，也可 list.getValueByKey("url")。
 */

fun excludeKeys(list: List<OItem>, vararg keys: String): List<OItem> = OItemListKt.excludeKeys(list, *keys)

@JvmName("excludeKeysOf")
fun List<OItem>.excludeKeys(vararg keys: String): List<OItem> = OItemListKt.excludeKeys(this, *keys)

fun findByKey(list: List<OItem>, key: String): OItem? = OItemListKt.findByKey(list, key)

@JvmName("findByKeyOf")
fun List<OItem>.findByKey(key: String): OItem? = OItemListKt.findByKey(this, key)

fun findChildren(list: List<OItems>, key: String): List<OItem>? = OItemListKt.findChildren(list, key)

@JvmName("findChildrenOf")
fun List<OItems>.findChildren(key: String): List<OItem>? = OItemListKt.findChildren(this, key)

/**
 * The nullable list is handed on as is; what a null list yields is decided by OItemListKt.
 */
fun getValueByKey(list: List<OItem>?, key: String): String? = OItemListKt.getValueByKey(list, key)

@JvmName("getValueByKeyOf")
fun List<OItem>?.getValueByKey(key: String): String? = OItemListKt.getValueByKey(this, key)

fun toOItems(list: List<NexResultItem>?): List<OItem>? = OItemListKt.toOItems(list)

@JvmName("toOItemsOf")
fun List<NexResultItem>?.toOItems(): List<OItem>? = OItemListKt.toOItems(this)

fun putItem(list: List<OItem>?, item: OItem): List<OItem> = OItemListKt.putItem(list, item)

@JvmName("putItemOf")
fun List<OItem>?.putItem(item: OItem): List<OItem> = OItemListKt.putItem(this, item)
