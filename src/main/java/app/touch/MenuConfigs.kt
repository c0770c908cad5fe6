/*
 * Kotlin forms of MenuConfigKt and RuleMatchKt functions that forward their arguments unchanged.
 * The two extension forms take a JvmName ending in Of because they would otherwise compile to the
 * same static signature as the plain functions.
 */
package app.touch

import cn.nr19.u.view.list.i.IListItem

/*
 * MenuConfigKt、RuleMatchKt 的函数在 Kotlin 中的写法，可直接调用，也可写成接收者调用。
 */

fun getMenuTitles(): ArrayList<String> = MenuConfigKt.getMenuTitles()

fun buildMenuItems(): List<IListItem> = MenuConfigKt.buildMenuItems()

fun findIconId(ls: List<IListItem>, t: String): Int = MenuConfigKt.findIconId(ls, t)

@JvmName("findIconIdOf")
fun List<IListItem>.findIconId(t: String): Int = MenuConfigKt.findIconId(this, t)

fun matchRule(con: String, rule: String, anchored: Boolean): Boolean = RuleMatchKt.matchRule(con, rule, anchored)

@JvmName("matchRuleOf")
fun String.matchRule(rule: String, anchored: Boolean): Boolean = RuleMatchKt.matchRule(this, rule, anchored)
