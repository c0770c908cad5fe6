/*
 * Callable over FileSummary values, built with a HeaderPositionAction kept as a private field.
 */
package cn.wellalix.exten.webextensions.editor

import app.explorer.data.FileSummary

class HeaderVarAction(
    private val positionAction: HeaderPositionAction,
) : (FileSummary) -> Unit {
    override fun invoke(v: FileSummary) {
        throw NullPointerException()
    }
}
