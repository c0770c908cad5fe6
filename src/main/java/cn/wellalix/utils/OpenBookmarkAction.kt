/*
 * Reopens a saved bookmark by adding a QrunPage built from its qm, target and host strings.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.page.qm.QrunPage

class OpenBookmarkAction(private val data: QmManager.QmBookmarkDataClass) :Function1<BrowserActivity, Unit> {
    override fun invoke(activity: BrowserActivity) {
        activity.addPage( QrunPage.create(data.qm,data.target, data.host) )
    }
}
