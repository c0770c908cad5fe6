/*
 * Mutable holder for an ad request's url, host, Long keys and ftype.
 */
package cn.wellalix.utils.ad

class AdRequestItem {
    var url:String = ""
    var host:String = ""
    var keys:ArrayList<Long> = ArrayList()
    var ftype:String = ""
}
