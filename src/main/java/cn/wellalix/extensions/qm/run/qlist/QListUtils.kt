/*
 * Translates between row type ids and their "#"-prefixed names, builds the list of editable fields
 * for a row type, and turns search results into OItem pairs. Name lookups use the parallel NZ and
 * NZS arrays of QListItemType. They therefore agree with its getName and getType, apart from the
 * "#" prefix and the fallback values.
 */
package cn.wellalix.extensions.qm.run.qlist

import cn.wellalix.config.item.OItem
import cn.wellalix.utils.net.nex.NexResultItem
import cn.nr19.u.view.list.list_ed.EdListItem

object QListUtils {

    /**
     * An optional leading "#" is dropped before matching, so "#单图片" and "单图片" both give 10.
     * Unknown names give Ev (7), not the 1 that getType returns. The name must not be empty,
     * because substring(0, 1) throws on an empty string.
     */
    fun valueOf(name: String):Int{
        val s = name.substring(0,1)
        var name2 = if(s == "#"){
            name.substring(1)
        }else name

        for((i,sname) in QListItemType.NZ.withIndex()){
            if (sname == name2){
                return QListItemType.NZS[i]
            }
        }
        return QListItemType.Ev
    }

    /**
     * The inverse lookup, which adds the "#" prefix; e.g. 9 gives "#左图右文H". Types missing from NZS
     * give an empty string.
     */
    fun valueOf(type:Int):String{
        for ((i,sname) in QListItemType.NZS.withIndex()){
            if (type == sname){
                return "#"+QListItemType.NZ[i]
            }
        }
        return ""
    }

    /**
     * 通过不同itemType 设置不同列表项界面
     */
    fun getItemInterface(type:Int):List<EdListItem>{
        // Types with no case here, such as Ev, 101 and 102, return an empty list.
        val list = ArrayList<EdListItem>()
        when(type){
            QListItemType.单标签 ->{
                list.add(EdListItem("name","标题",2))
                list.add(EdListItem("url","地址",3))
            }
            QListItemType.单图片 ->{
                list.add(EdListItem("img","图片",2))
                list.add(EdListItem("url","地址",3))
            }
            QListItemType.左图右文,
            QListItemType.小左图右文,
            QListItemType.左文右图,
            QListItemType.小左文右图,
            QListItemType.上图下文,
            QListItemType.上文下图,
            QListItemType.左图右文H,
            QListItemType.上图下文2 ->{
                // Every image-and-text type gets these four fields; only 左图右文H, 上图下文 and 上图下文2 add
                // more.
                list.add(EdListItem("name","标题",2))
                list.add(EdListItem("url","地址",3))
                list.add(EdListItem("img","图片",4))
                list.add(EdListItem("msg","简介",2))
                if(type == QListItemType.左图右文H){
                    list.add(EdListItem("author","作者",3))
                }else if(type == QListItemType.上图下文){
                    list.add(EdListItem("msg2","右上文本",3))
                }else if(type == QListItemType.上图下文2){
                    list.add(EdListItem("msg2","图片底部文字",2))
                    list.add(EdListItem("zs","左上角文字",2))
                    list.add(EdListItem("ys","右上角文字",2))
                    list.add(EdListItem("tx","头像",4))
                }
            }
            else ->{
            }
        }

        return list
    }


    /**
     * Each result's sign and word become one OItem, in input order; an empty input gives an empty
     * list.
     */
    fun toNexResults2OItem(ls:List<NexResultItem>):List<OItem>{
        val list = ArrayList<OItem>()
        for(item in ls){
            list.add(OItem(item.sign,item.word))
        }
        return list
    }
}
