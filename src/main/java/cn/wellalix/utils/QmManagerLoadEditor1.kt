package cn.wellalix.utils

import cn.wellalix.activity.BrowserActivity
import cn.wellalix.page.qm.QmEditorPage

/**
 * Opens the editor page for qlId and sign once a BrowserActivity is available.
 */
class QmManagerLoadEditor1( private var qlId : Long, private var sign : String ) : Function1<BrowserActivity, Unit> {
    override fun invoke(activity: BrowserActivity) {
        activity.addPage( QmEditorPage.newInstance( qlId ,sign ) )
    }
}

/** 同一动作的另一叫法 */
typealias LoadEditorAction = QmManagerLoadEditor1
