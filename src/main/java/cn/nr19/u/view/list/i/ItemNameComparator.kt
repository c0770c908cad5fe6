/*
 * Orders list items by name with a Chinese-locale Collator, which is fetched again on every
 * comparison.
 */
package cn.nr19.u.view.list.i

import java.text.Collator
import java.util.Comparator
import java.util.Locale

/**
 * 列表项名称比较器
 */
class ItemNameComparator:Comparator<IListItem>{

    override fun compare(o1: IListItem, o2: IListItem): Int {
        return Collator.getInstance(Locale.CHINA).compare(o1.name,o2.name)
    }

}
