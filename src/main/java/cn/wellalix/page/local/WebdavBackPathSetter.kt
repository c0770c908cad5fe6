/*
 * Persists the value under the key WebdavBackPath and ignores pos.
 */
package cn.wellalix.page.local

import app.ui.AppUtils2

object WebdavBackPathSetter: (String, Int) -> Unit {
    override fun invoke(value: String, pos:Int) {
        // Unlike WebdavFieldSetter, this does not also update WebdavUtils.webdavBackPath in
        // memory.
        AppUtils2.setString("WebdavBackPath", value)
    }
}
