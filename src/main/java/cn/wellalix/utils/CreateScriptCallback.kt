/*
 * Sets the name from the first string and saves the script through ScriptUtils; an empty first
 * string reports false without saving.
 */
package cn.wellalix.utils

import cn.wellalix.config.item.ScriptItem

class CreateScriptCallback(private val listener: (Boolean) -> Unit, private val item:ScriptItem):(String,String)->Unit {
    override fun invoke(p1: String, p2: String) {
        if (p1.isEmpty()) {
            listener.invoke(false)
            return
        }
        item.name = p1
        ScriptUtils.createScript(item,listener)
    }
}
