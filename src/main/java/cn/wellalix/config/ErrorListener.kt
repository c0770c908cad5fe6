package cn.wellalix.config

import cn.wellalix.config.item.StateItem

/**
 * Each helper stamps a state code: -1 for failure, 1 for completion, 0 for a plain log line.
 */
abstract class ErrorListener{

    var record= arrayListOf<StateItem>()

    open fun onFial(name:String,msg:String,targetCode:String){
        val item=StateItem()
        item.name=name
        item.msg=msg
        item.code=targetCode
        item.state=-1
        this.onState(item)
    }

    @JvmOverloads
    fun onComplete(name:String,msg:String,code:String=""){
        val item=StateItem()
        item.name=name
        item.msg=msg
        item.state=1
        item.code=code
        onState(item)
    }

    fun log(name:String,msg:String){
        val item=StateItem()
        item.name=name
        item.msg=msg
        item.state=0
        onState(item)
    }

    /**
     * Sets time and appends to record; an override that skips super leaves record unchanged.
     */
    open fun onState(state:StateItem){
        state.time=System.currentTimeMillis()
        record.add(state)
    }

}
