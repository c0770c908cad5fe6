/*
 * The base class for editor data items, which holds a Context and the host listener. Subclasses
 * override the attribute and extension getters and the init methods; by default these return an
 * empty string and null, and do nothing.
 */
package cn.wellalix.extensions.qm.edit

import android.content.Context

import cn.wellalix.config.item.OItem

abstract class QmouEditDataItem(var ctx: Context, val nEvent: QmEditorMouListener) {

    /**属性获取*/
    open fun getAttr():String{
        return ""
    }
    /**属性初始化*/
    open fun ininAttr(attr:String){

    }
    /**附加获取*/
    open fun getExtend():List<OItem>?{
        return null
    }
    /**附加初始化*/
    open fun ininExtend(ls:List<OItem>){

    }

}
