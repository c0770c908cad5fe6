/*
 * On any menu choice, shows the view-type dialog at the editor's last touch point, and
 * ViewNameCallback applies the chosen view.
 */
package cn.wellalix.exten.qm3.view

import cn.wellalix.exten.qm3.EvUtilH

class ClickItemHandler(val editer: EonEditer, val item: EonEditerItem, val position: Int) : (Int) -> Unit {

        override fun invoke(it: Int) {
            EvUtilH.showViewTypeDialog(editer.downX, editer.downY, ViewNameCallback(this))
        }
}
