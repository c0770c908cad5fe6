/*
 * Describes one editor interface: its name and sign, the EdListView once attached, and the
 * EdListItem values it edits. The no-argument constructor leaves name and sign as empty strings.
 */
package cn.wellalix.extensions.qm.edit

import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 修饰的界面
 * */
class QmouInterfacelItem {
    /**
     * Stays null until a view is assigned.
     */
    var view: EdListView? = null
    var name = ""
    var sign = ""
    var values: MutableList<EdListItem> = ArrayList()
    constructor()
    constructor(name:String,sign:String){
        this.name = name
        this.sign = sign
    }

}
