/*
 * Receives each runJs evaluation result and ignores it.
 */
package cn.wellalix.widget

import android.webkit.ValueCallback

object ScriptResultCallback:ValueCallback<String?>{
    override fun onReceiveValue(value: String?) {
        val s = value
    }

}
