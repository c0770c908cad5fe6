/*
 * Takes the path chosen in the file selector. If the file exists, it is read on a background
 * thread, imported under its own name with an empty subscription URL, and the dialog's list is
 * rebuilt.
 */
package cn.wellalix.dialog

import cn.wellalix.config.App
import cn.wellalix.utils.ad.AdManager
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UFile

internal class ImportRuleFileHandler(
    private val dialog: AdblockRuleListDialog
) : Function1<String, Unit> {

    override fun invoke(filePath: String) {
        if (UFile.has(filePath)) {
            App.thread2 loadRuleFileTask@{
                // If the file cannot be read, the task ends without importing.
                val ruleText = UFile.getFile2String(filePath) ?: return@loadRuleFileTask
                AdManager.importFile(Fun.getFileName(filePath), "", ruleText)
                dialog.reList()
            }
        }
    }
}
