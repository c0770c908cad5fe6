/*
 * Deferred task that calls NetClient.request with the stored item, timeout and cache time,
 * ignoring any return value.
 */
package cn.wellalix.utils.net

import core.app.utils.net.NetClient

class NetSaveAction(net: NetItem, timeout: Int, cacheTime : Int): ()->Unit {
    val net = net
    val timeout = timeout
    val cacheTime = cacheTime

    override fun invoke(): Unit {
        NetClient.request(net, timeout, cacheTime)
    }

}
