/*
 * Configures a NexHelper for an NrzItem with chained calls. The constructor takes the base URL
 * from the template's request. setNexHelper, setCacheTime and tag each return this, and start then
 * passes the template's request to the helper.
 */
package cn.nr19.mbrowser.fn.nrz;

import cn.nr19.mbrowser.core.cache.CacheUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback;
import cn.nr19.mbrowser.core.net.nex.helper.NexHelper;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.u.item.OItemUtils;

public class NrzParseHelper {

    private NrzItem nItem;

    private VarHelper nVarHelper;

    private NexHelper nNex;

    private int type;


    /**
    * 初始化
    * */
    public static NrzParseHelper Builder(NrzItem item){
        return new NrzParseHelper(item);
    }


    public NexHelper getNex() {
        return nNex;
    }

    /**
     * When item.net is null the base URL is left unset.
     */
    public NrzParseHelper(NrzItem item){
        this.nItem = item;
        nVarHelper = new VarHelper();
        nNex = new NexHelper();
        if( item.net != null ){
            nNex.baseUrl = item.net.url;
        }
    }

    public NrzParseHelper setNexHelper(NexCallback call){
        nNex.inin(call);
        return this;
    }

    public NrzParseHelper setCacheTime(int seconds){
        nNex.nDataCacheTime = seconds;
        return this;
    }

    /**
     * Registers a NexItem named "list" holding the template's list rule, with the rest of its
     * rules taken from NexUtils.pOItemEx, and records the tag.
     */
    public NrzParseHelper tag(int tag){
        this.type = tag;
        NexItem nex = new NexItem("list",OItemUtils.getValue(nItem.vars,"list"));
        nex.leaf = NexUtils.pOItemEx(nItem.vars,"list");
        nNex.putNexItem(nex);
        return this;
    }


    public void start(){
        nNex.start(nItem.net);
    }


    /**
     * Deletes the entry keyed by the request URL from the "net" cache and sets the cache time to
     * zero before starting again. Needs item.net to be non-null.
     */
    public void restart(){
        //删除缓存，重新进行一次请求
        CacheUtils.get("net").del(nItem.net.url);
        nNex.nDataCacheTime = 0;
        start();
    }


}
