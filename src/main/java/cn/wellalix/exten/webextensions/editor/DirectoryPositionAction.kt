/*
 * Callback over an Int choice, constructed with a DirectoryViewType and an Int position.
 */
package cn.wellalix.exten.webextensions.editor

import app.explorer.type.DirectoryViewType

class DirectoryPositionAction(
    directory: DirectoryViewType,
    private val position:Int
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if(p1 == 0){
            throw NullPointerException()
        }
    }
}
