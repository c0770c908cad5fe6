/*
 * Copies values from new items onto old items with equal sign, then returns the mutated old list.
 * Unmatched new items are dropped.
 */
package cn.nr19.u.view.list.list_ed

object EdListUtils {


    /**更新列表数据 先从旧数组循环,看看新数组是否存在此项, 如果存在则更新数据  */
    fun update(old: List<EdListItem>, neu: List<EdListItem>):List<EdListItem> {

        for (o: EdListItem in old) {
            for (n: EdListItem in neu) {
                // With duplicate signs in neu, the last match wins.
                if (o.sign == n.sign) {
                    o.value = n.value
                }
            }
        }

        return old

    }
}
