/*
 * Callbacks a running module uses to reach its item's sign, main JSON and values; both list
 * click-listener getters return null unless overridden.
 */
package cn.wellalix.extensions.qm.event

import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.extensions.qm.run.event.OnQListItemClickListener

interface OnQmRunListener {
    fun getSign():String
    fun getJson(): QmItemMainJson
    fun getVal(sign:String):String?
    fun enableBaseUrl():Boolean
    fun getOnListItemClickListener():OnQListItemClickListener?{
        return null
    }
    fun getOnListItemLongClickListener():OnQListItemClickListener?{
        return null
    }
}
