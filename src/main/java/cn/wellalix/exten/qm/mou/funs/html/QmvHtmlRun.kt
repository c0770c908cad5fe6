/*
 * When invoked with a BrowserActivity, it builds a reader page from item and passes it to showPage
 * if isNewWindow is true, otherwise to addPage.
 */
package cn.wellalix.exten.qm.mou.funs.html

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.utils.reader.ReadItem
import cn.wellalix.utils.reader.ReaderPage

class QmvHtmlRun(
    public val isNewWindow:Boolean,
    public val item: ReadItem
):(BrowserActivity)->Unit {
    override fun invoke(activity: BrowserActivity) {
        if (isNewWindow){
            activity.showPage(ReaderPage.create(item))
        }else{
            activity.addPage(ReaderPage.create(item))
        }
    }
}
