/*
 * Runs a list parse for an NrzItem with a search keyword and turns each result node into an
 * NrzListItem row. getNrzData puts the keyword into a VarHelper as "KEY" and sets up a NexHelper
 * with the parser from getListNexParserItem. onComplete collects rows into a shared list. The
 * listener is called only from stateChange, on fail or complete, with whatever rows were gathered
 * by then.
 */
package cn.wellalix.utils

import cn.wellalix.config.ErrorListener
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.config.type.State
import cn.wellalix.exten.nrz.NrzItem
import cn.wellalix.extensions.nrz.list.NrzListItem
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.helper.NexCallback
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.wellalix.utils.net.nex.jx.NexUtils
import cn.nr19.u.utils.J

object NrzUtils {


    fun getNrzData(nrz: NrzItem, keyword: String, errListener: ErrorListener, listener: (state: State, data: MutableList<NrzListItem>) -> Unit) {
        // Captured by the callback, so rows from every onComplete call build up here until the
        // listener receives the list.
        val arr = mutableListOf<NrzListItem>()
        val v = VarHelper(errListener).apply {
            putEn("KEY",keyword)
        }
        NexHelper(errListener).apply {
            inin(object : NexCallback {
                override fun getVarHelper(): VarHelper {
                    return v
                }

                override fun onComplete(item: NexParserItem, cacheTime: Long, result: NexResultItem?) {
                    // result and its node list are dereferenced with !!, so a null throws inside
                    // the callback.
                    for (r in result!!.node!!) {
                        if( r.node == null ){
                            continue;
                        }
                        var type = 0
                        // View type: nrz.type 0 gives 1 when "img" is empty and 0 otherwise. Types
                        // 2 and 3 give 1 or 2 on the same test. Any other nrz.type keeps 0.
                        if( nrz.type == 0 ) type = if( J.empty(NexUtils.getValue(r.node, "img")) ) 1 else 0
                        else if( nrz.type == 2 || nrz.type == 3 ) type = if( J.empty(NexUtils.getValue(r.node, "img")) ) 1 else 2


                        // A null from pNexResultItem becomes an empty list, so the row is still
                        // added.
                        val leafs = OItemUtils.pNexResultItem(r.node) ?: mutableListOf()
                        val b = NrzListItem().apply {
                            viewType = type
                            results = leafs
                        }
                        arr.add(b)
                    }
                }

                override fun onFail(item: NexParserItem, msg: String) {

                }

                override fun stateChange(state: State, msg: String) {
                    // onFail does nothing, so a failure reaches the caller only here, together
                    // with any rows already collected.
                    if(state == State.fail ||state == State.complete)listener(state,arr )
                }
            })
            // Parser items and baseUrl are set before start; baseUrl becomes an empty string when
            // nrz.net is null.
            setParserItems( getListNexParserItem( nrz ) )
            baseUrl = nrz.net?.url ?: ""
            start( nrz.net )
        }
    }

    fun getListNexParserItem( nrz: NrzItem ): NexParserItem {
        // Root parser signed "list", whose rule is the value stored under "list" in nrz.vars.
        val item = NexParserItem("list",OItemUtils.getValue(nrz.vars, "list"))
        item.leaf = mutableListOf()
        // Only vars named by one of these five keys become leaf parsers, with sign = key and rule
        // = the var's value. Other vars are ignored, and a repeated name adds a second leaf.
        val keys = mutableListOf<String>("name","msg","img","msg2","url")
        nrz.vars.forEach {
            keys.forEach { it2 ->
                if( it2 == it.a ){
                    item.leaf!!.add( NexParserItem().apply {
                        sign = it2
                        rule = it.v
                    })
                }
            }
        }
        return item
    }
}
