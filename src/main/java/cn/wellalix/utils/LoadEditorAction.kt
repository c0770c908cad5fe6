/*
 * Adds a QmEditorPage for the held qlId and sign to the browser activity it is invoked with.
 */
package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.page.qm.QmEditorPage

class LoadEditorAction( private var qlId : Long, private var sign : String ) : Function1<BrowserActivity, Unit> {
    override fun invoke(activity: BrowserActivity) {
        activity.addPage( QmEditorPage.newInstance( qlId ,sign ) )
    }
}
