/*
 * Lookup and conversion helpers for lists of OItem key/value pairs, matched on field a and read
 * through v. Lookups return the first matching entry, and the converters build OItem from
 * EdListItem sign/value and NexResultItem sign/word.
 */
package cn.wellalix.config.item

import cn.wellalix.utils.net.nex.NexResultItem
import cn.nr19.u.utils.J
import cn.nr19.u.view.list.list_ed.EdListItem

object OItemUtils {

    /**
     * A null list, an empty key or no match all give null.
     */
    fun getValue(ls: List<OItem>?, a:String): String? {
        if (ls ==null|| J.empty(a)) return null
        ls.forEach {
            if(it.a==a){
                return it.v
            }
        }
        return null
    }

    fun get(items: List<OItems>, a:String): List<OItem>? {
        items.forEach {
            if(it.a.equals(a)){
                return it.s
            }
        }
        return null
    }

    fun get(ls: List<OItem>, a:String): OItem? {
        ls.forEach {
            if(it.a==a){
                return it
            }
        }
        return null
    }

    /**
     * Keeps, in order, the entries whose a equals none of the keys; return@forEach only moves on
     * to the next key.
     */
    fun exGet(ls:List<OItem>,vararg `as`: String):List<OItem>{
        val list = arrayListOf<OItem>()
        ls.forEach {
            var b=false
            `as`.forEach { a->
                if(it.a==a){
                    b=true
                    return@forEach
                }
            }
            if(!b){
                list.add(it)
            }
        }
        return list
    }


    /**
     * Null input gives an empty list, whereas pNexResultItem returns null.
     */
    fun pEDItem(ls: List<EdListItem>?): List<OItem> {
        val list= arrayListOf<OItem>()
        ls?:return list
        ls.forEach {
            list.add(OItem(it.sign,it.value))
        }
        return list
    }

    /**
     * Changes edlist in place; when several OItems share a sign, the last one in olist wins.
     */
    fun tOitem2EdItem(edlist:List<EdListItem>,olist:List<OItem>):List<EdListItem>{
        edlist.forEach {
            olist.forEach { oitem->
                if(it.sign==oitem.a){
                    it.value=oitem.v
                }
            }
        }
        return edlist
    }

    /**
     * With a null ls a new list is made, so callers must keep the returned list; an existing key
     * has its v replaced rather than a duplicate added.
     */
    fun putItem(ls: MutableList<OItem>?, item: OItem): MutableList<OItem> {
        var cls=ls
        if(cls==null) cls= arrayListOf();
        cls.forEach {
            if(J.eq(it.a,item.a)){
                it.v=item.v
                return cls
            }
        }
        cls.add(item)
        return cls
    }


    fun pNexResultItem(ls:List<NexResultItem>?):MutableList<OItem>?{
        ls?:return null
        val list=arrayListOf<OItem>()
        ls.forEach {
            list.add(OItem(it.sign,it.word))
        }
        return list
    }
}
