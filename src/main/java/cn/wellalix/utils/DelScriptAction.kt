/*
 * Removes the script with the same sign from the in-memory list, deletes its file and then calls
 * the listener with true.
 */
package cn.wellalix.utils

import app.ui.FileUtils
import cn.wellalix.config.item.ScriptItem

class DelScriptAction(private val item:ScriptItem, val listener: (Boolean) -> Unit):()->Unit {
    override fun invoke() {
        for (i in ScriptUtils.scripts) {
            if (i.sign == item.sign) {
                ScriptUtils.scripts.remove(item)
                break
            }
        }
        FileUtils.delete(item.path)
        listener.invoke(true)
    }
}
