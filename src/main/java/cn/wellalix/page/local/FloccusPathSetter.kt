/*
 * Stores the edited text as the WebdavFloccusPath setting; the row position is ignored.
 */
package cn.wellalix.page.local

import app.ui.AppUtils2

/**
 * Floccus 列表只有一行文件名，修改后保存，WebdavUtils.getFloccusPath() 下次读取即为新值
 */
object FloccusPathSetter :(String, Int) -> Unit{
    override fun invoke(value: String, pos:Int) {
        AppUtils2.setString("WebdavFloccusPath", value)
    }
}
