/*
 * Shows each script error from the config parse as a toast prefixed with 存储失败.
 */
package cn.wellalix.exten.qm3

import cn.wellalix.config.App
import cn.wellalix.exten.qm3.listener.ScriptListener

class StoreErrorListener: ScriptListener() {
    override fun onError(code:Int, msg: String) {
        App.toast("存储失败:"+msg)
    }
}
