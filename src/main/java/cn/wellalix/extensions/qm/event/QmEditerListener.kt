/*
 * Editor callbacks that read, add, replace and remove an item's modules and values by sign, and
 * fetch its main JSON and temporary path.
 */
package cn.wellalix.extensions.qm.event

import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.exten.qm.item.QmouItem

interface QmEditerListener {
    fun mouChange(sign:String,mou:QmouItem)
    fun getItem():QmItemMainJson
    fun setDispalyMou(sign:String)
    fun update(sign:String,mou:QmouItem)
    fun getMou(sign:String):QmouItem?
    fun mouIsExist(sign: String):Boolean
    fun removeMou(sign:String)
    fun getVal(sign:String):String
    fun putVal(sign: String,value:String)
    fun getTmpPath():String
    fun addVal()
    fun addMou()
}
