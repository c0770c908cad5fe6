/*
 * Shows the view-type dialog at the editor's last touch point, handing the choice to
 * ViewTypeCallback.
 */
package cn.wellalix.exten.qm3.view

import cn.wellalix.exten.qm3.EvUtilH

class ViewTypeAction(val editer: EonEditer, val item: EonEditerItem, val position: Int) : (Int) -> Unit {

        override fun invoke(it: Int) {
            EvUtilH.showViewTypeDialog(editer.downX, editer.downY, ViewTypeCallback(this))

        }
}
