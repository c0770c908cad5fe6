/*
 * Converts a save result for the listener: success passes the save path, and failure passes the
 * localized unknown-error install message.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.nr19.mbrowser.R

class ScriptSavedListener(
        private val listener : (Boolean, String) -> Unit,
        private val savePath: String
        ): (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if ( it ) {
            listener(true, savePath)
        }else{
            listener(false, App.getString(R.string.安装失败_未知错误))
        }
    }
}
