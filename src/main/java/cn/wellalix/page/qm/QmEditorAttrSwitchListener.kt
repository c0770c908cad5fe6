/*
 * Switch callback for attribute rows; only toggling row 4 stores its state in mainItem.baseUrl.
 */
package cn.wellalix.page.qm

class QmEditorAttrSwitchListener(private val editorPage: QmEditorPage) : Function2<Boolean,Int,Unit> {
    override fun invoke(p1: Boolean, p2: Int) {
        when(p2){
            4 -> {
                editorPage.mainItem.baseUrl = p1
            }
        }
    }
}
