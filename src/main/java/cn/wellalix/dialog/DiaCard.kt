/*
 * Dialog hosting a card view that closes itself whenever the view reports opening a new page; the
 * class is open for subclasses.
 */
package cn.wellalix.dialog

import cn.wellalix.extensions.card.CardVue
import core.view.dialog.BaseDialog

open class DiaCard : BaseDialog() {

    init {
        contentBuilder = {
            val vue = CardVue(ctx)
            vue.onOpenNewPageListener = {
                this.close()
            }
            setPage(vue)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
