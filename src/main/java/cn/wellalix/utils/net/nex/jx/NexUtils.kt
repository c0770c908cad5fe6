/*
 * Turns OItem lists into NexParserItem lists by keeping or dropping items by their a field, and
 * looks up a result word by sign. pOItemEx hands off to pOItem when it gets no names, so both
 * return every item in that case.
 */
package cn.wellalix.utils.net.nex.jx

import cn.wellalix.config.item.OItem
import cn.wellalix.utils.net.nex.NexResultItem
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText

object NexUtils {

    /**
     * Returns the word of the first item whose sign passes J.eq. Returns null for a null list or
     * when nothing matches.
     */
    fun getValue(ls: List<NexResultItem>?,sign: String?): String?{
        ls?.forEach {
            if (J.eq(sign,it.sign))
                return it.word
        }
        return null
    }

    /**
     * 解析OItem名字为 names的项
     */
    fun pOItem(ls:List<OItem>,vararg names: String): List<NexParserItem>{
        val list = ArrayList<NexParserItem>()
        // With no names every item is copied. Otherwise the break adds an item only once, even if
        // its a appears several times in names.
        if (names.isEmpty()){
            for (i in ls){
                list.add(NexParserItem(i.a,i.v))
            }
        }else {
            for (i in ls) {
                for (name in names) {
                    if (i.a ==  name) {
                        list.add(NexParserItem(i.a, i.v))
                        break
                    }
                }
            }
        }
        return list
    }

    /**
     * 解析OItem名字不为 names的项
     * vararg names 若未提供参数则执行 pOItem()
     */
    fun pOItemEx(ls:List<OItem>,vararg names: String): List<NexParserItem>{
        if (names.isEmpty()){
            return pOItem(ls)
        }
        val list = ArrayList<NexParserItem>()
        ls.forEach {
            // Items whose a passes J.empty are dropped even when they are not in names. Names that
            // pass J.empty never cause an exclusion.
            if (J.empty(it.a))
                return@forEach
            var b = false
            // return@forEach only ends this lambda call, so the scan goes on over the remaining
            // names; b just records whether any name matched.
            names.forEach {a->
                if (J.empty(a))
                    return@forEach
                if (it.a == a) {
                    b = true
                    return@forEach
                }
            }
            if (!b)
                list.add(NexParserItem(it.a,it.v))
        }
        return list
    }

    /**
     * Unlike pOItem, this sets the rule through UText.to instead of passing v to the constructor.
     */
    fun oItem2NexItem(oitem: OItem): NexParserItem
        = NexParserItem().apply {
            this.sign = oitem.a
            this.rule = UText.to(oitem.v)
        }

}
