package cn.wellalix.config

import app.net.util.StateRecorder
import cn.wellalix.config.item.StateItem

/**
 * Each helper stamps a state code: -1 for failure, 1 for completion, 0 for a plain log line.
 * It is also a StateRecorder, so the helpers that take one (VarHelper, NexHelper) can report to it:
 * their records arrive here as failures.
 */
abstract class ErrorListener : StateRecorder(){

    override fun addRecord(name: String, msg: String, targetCode: String) {
        super.addRecord(name, msg, targetCode)
        onFial(name, msg, targetCode)
    }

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
