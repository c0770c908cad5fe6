/*
 * Implemented by whoever runs a NexParserItem parse: it provides the VarHelper, receives state
 * changes with a message, and is told per item whether parsing failed or completed, with a cache
 * time and a nullable result.
 */
package cn.wellalix.utils.net.nex.helper

import cn.wellalix.config.type.State
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem

interface NexCallback {
    fun getVarHelper(): VarHelper

    fun stateChange(state: State,msg: String)

    fun onFail(parserItem: NexParserItem, msg: String)

    fun onComplete(parserItem: NexParserItem, cacheTime: Long, result: NexResultItem?)
}
