/*
 * A Serializable holder with mutable fields; strings default to empty and lists to empty.
 * Serializing succeeds only if the OItem and NetItem values it holds are serializable.
 */
package cn.wellalix.page.reader

import cn.wellalix.config.item.OItem
import cn.wellalix.utils.net.netbug.NetItem

import java.io.Serializable

class ReadItem:Serializable {
    var name = ""
    var url = ""
    var head = ""
    var body = ""
    var host:String? = null
    var hostVars:MutableList<OItem> = mutableListOf()
    var net:NetItem? = null
    var inVars:MutableList<OItem> = mutableListOf()
}
