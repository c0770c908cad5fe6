/*
 * A callback that takes the activity, logs each entry value of the event store, then hands the
 * whole store to the view's applyEvent.
 */
package cn.wellalix.exten.qm3.ev

import cn.wellalix.config.App
import qm.engine.lang.eon.view.ViewBase
import qm.engine.lang.eon.vars.VarStore
import androidx.appcompat.app.AppCompatActivity

class EViewOnLoadDataAction(val base: ViewBase, val event: VarStore) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        // Inside forEach, it names each entry and shadows the activity parameter.
        event.values.forEach { App.log("g", it.value) }
        base.applyEvent(event)
    }

}
