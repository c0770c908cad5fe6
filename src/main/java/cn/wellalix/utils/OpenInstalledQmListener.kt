/*
 * Handles a chosen index: 0 opens home for the stored string, and any other index does nothing.
 */
package cn.wellalix.utils

class OpenInstalledQmListener(private val callbackContent: String): (Int) -> Unit {
    override fun invoke(index: Int) {
        when(index){
            0 -> QmManager.instance.openHome(callbackContent)
        }
    }
}
