/*
 * Collects nex parser results for a video page into a list of source groups and reports them
 * through the callback. An "info" result sets the display name, and a "sort" result rebuilds the
 * items list. A fail state passes the message with the list, and a complete state passes the name.
 */
package app.video.parser

import app.web.view.nex.NexListener
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItems
import cn.wellalix.config.type.State
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import app.ui.AppUtils2

class SortListParser (
        val page:VideoPage,
        val callback:( boolean:Boolean , msg:String , items:ArrayList<OItems>)->Unit,
        val items:ArrayList<OItems>,
        var resultName:String
):NexListener{
    /**
     * Gives the parser the page's own variable helper.
     */
    override fun getVarHelper(): VarHelper? {
        return page.varHelper
    }
    /**
     * Errors from single parser items are dropped. Failure reaches the caller only through
     * onStateChange.
     */
    override fun onError(item: NexParserItem, msg: String) {

    }

    override fun onStateChange(state: State, msg: String) {
        if( state == State.fail ){
            // The callback receives the same list object the parser fills, so it sees every change
            // made by onResult.
            callback(false,msg,items );
        }else if( state == State.complete ){
            callback(true,resultName,items);
        }
    }

    override fun onResult(nexParserItem: NexParserItem, time: Long, key: NexResultItem) {
        when {
            nexParserItem.sign == "info" -> {
                resultName = key.word?:""
            }
            nexParserItem.sign == "sort" -> {
                // Groups are numbered from 1: a third group that has no s_name keeps the label
                // "源x3".
                var i = 0;
                // Clearing first makes a repeated "sort" result replace the groups instead of
                // appending to them.
                items.clear();
                // A "sort" result without child nodes throws here, and so does a group without
                // children at the inner loop.
                for( list in key.node!! ){
                    val oItems = OItems("源x${++i}");
                    for (group in list.node!! ){
                        if( group.sign == "s_name" && !AppUtils2.isEmpty(group.word) ){
                            oItems.a = group.word;
                        }
                        if( group.sign == "list" && group.node != null ){
                            // This local list shadows the field of the same name. It holds the
                            // entries of one group, while this.items below is the outer list.
                            val items = ArrayList<OItem>();
                            for( item in group.node!! ){
                                val oItem = OItem();
                                // entries without a name are skipped
                                oItem.a = ( item.node?.find { AppUtils2.isEqual("name",it.sign) }?.word
                                        ?: continue).trim();
                                // A missing url gives an empty string, unlike a missing name,
                                // which drops the entry.
                                oItem.v = ( item.node?.find { AppUtils2.isEqual("url",it.sign) }?.word
                                    ?: "" ).trim();
                                items.add(oItem);
                            }
                            // If a group has several "list" children, the last one replaces the
                            // earlier ones.
                            oItems.s = items;
                        }
                    }
                    this.items.add(oItems);
                }
            }
        }
    }
}
