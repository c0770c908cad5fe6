/*
 * Maps a field index to a WebDAV setting, updating the WebdavUtils property and the stored string
 * together so both stay in step.
 */
package cn.wellalix.page.local

import cn.wellalix.utils.WebdavUtils
import app.ui.AppUtils2

object WebdavFieldSetter :(String, Int) -> Unit{
    override fun invoke(value: String, pos:Int) {
        // Indexes 0 to 3 are URL, name, password and back path; any other pos does nothing.
        when(pos){
            0 -> {
                WebdavUtils.webdavUrl = value
                AppUtils2.setString("WebdavUrl", value)
            }
            1 -> {
                WebdavUtils.webdavName = value
                AppUtils2.setString("WebdavName", value)
            }
            2 -> {
                WebdavUtils.webdavPassword = value
                // The password is stored under the key WebdavPaww, so any reader must use this
                // exact key.
                AppUtils2.setString("WebdavPaww", value)
            }
            3 -> {
                WebdavUtils.webdavBackPath = value
                // This is the same key that WebdavBackPathSetter writes.
                AppUtils2.setString("WebdavBackPath", value)
            }
        }
    }
}
