package cn.wellalix.exten.qm.mou.funs.html

import app.page.open
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.utils.reader.ReadItem
import cn.wellalix.utils.reader.ReaderPage

/**
 * Opens the reader for item, either in a new window or as a page of the given activity.
 */
class QmvHtmlRun(
    public val isNewWindow:Boolean,
    public val item: ReadItem
):(BrowserActivity)->Unit {
    override fun invoke(activity: BrowserActivity) {
        if (isNewWindow){
            open(activity,ReaderPage.newInstance(item))
        }else{
            activity.addPage(ReaderPage.newInstance(item))
        }
    }
}
