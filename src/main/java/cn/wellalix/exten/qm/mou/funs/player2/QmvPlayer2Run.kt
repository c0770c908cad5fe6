/*
 * When invoked with a BrowserActivity, it builds a video page from the E2VideoItem and passes it
 * to showPage if isNewWindow is true, otherwise to addPage.
 */
package cn.wellalix.exten.qm.mou.funs.player2

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.videoplayer.item.E2VideoItem

class QmvPlayer2Run(
    public val isNewWindow:Boolean,
    public val item:E2VideoItem
):(BrowserActivity)->Unit {
    override fun invoke(activity: BrowserActivity) {
        if (isNewWindow){
            activity.showPage(VideoPage.createFromE2Item(item))
        }else{
            activity.addPage(VideoPage.createFromE2Item(item))
        }
    }
}
