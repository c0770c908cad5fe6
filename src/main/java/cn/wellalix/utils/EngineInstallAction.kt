/*
 * Handles the user's choice when an engine being installed clashes with an existing one. Index 0
 * replaces the old engine, and index 1 asks for a new name and saves the engine under it.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.sql.Engine
import cn.wellalix.config.type.InstallMode
import cn.nr19.mbrowser.R

class EngineInstallAction(
    private val newEng: Engine,
    private val oldEng: Engine,
    private val listener: (id: Long) -> Unit,
    private val installMode: InstallMode
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                // Always passes Replace here, whatever installMode was given.
                ExtendUtils.resolveEngineConflict(
                    newEng,
                    oldEng,
                    InstallMode.Replace,
                    listener
                )
            }
            1 -> {
                DiaUtils.showTextDialog(
                    App.getStringRes(R.string.rename),
                    ("name"),
                    newEng.name
                ) { s: String, _: String ->
                    if (s.isEmpty()) {
                        // An empty name cancels the install and reports -1 as the id.
                        listener(-1L)
                    } else {
                        newEng.name = s
                        ExtendUtils.saveEngine(newEng, installMode, listener)
                    }
                }
            }
        }
    }
}
