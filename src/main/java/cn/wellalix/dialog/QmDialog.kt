/*
 * Dialog hosting a QmListView that closes itself when the list opens a new page; layoutRes returns
 * the fixed value 3.
 */
package cn.wellalix.dialog

import cn.wellalix.frame.view.QmListView
import core.view.dialog.BaseDialog

class QmDialog : BaseDialog() {

    override fun layoutRes(): Int {
        return 3
    }

    init {
        contentBuilder = {
            val qmListView = QmListView(ctx)
            qmListView.onOpenNewPageListener = {
                close()
            }
            setPage(qmListView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
