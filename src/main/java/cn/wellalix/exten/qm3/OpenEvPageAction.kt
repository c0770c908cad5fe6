/*
 * Registers the task in TaskStore under sign, then opens an EvPage for the task's rQm file path,
 * in a new window or the current one.
 */
package cn.wellalix.exten.qm3

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.page.qm3.EvPage
import core.app.data.store.TaskStore
import kt.ext.app.common.openInNewWindow

/**
 * 打开脚本界面
 */
class OpenEvPageAction(
    private val task: Qm3Task,
    private val sign : String,
    private val newWindow: Boolean
) : (BrowserActivity) -> Unit{
    override fun invoke(browser: BrowserActivity) {
        // Stored before the page opens, under the same sign that is passed to the page.
        TaskStore.tasks.put(sign,task)
        if (newWindow){
            browser.openInNewWindow(EvPage.newInstance(
                sign,
                task.getFileAbsPath(task.rQm)))
        }else {
            browser.openInCurrentWindow(EvPage.newInstance(
                sign,
                task.getFileAbsPath(task.rQm)))
        }



    }
}
