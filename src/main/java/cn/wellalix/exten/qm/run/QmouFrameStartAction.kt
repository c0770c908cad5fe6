/*
 * Prepares a QmouFrame to start by loading the host's variables and then each item variable by
 * name and value into the frame's variable helper. It gives the frame a fresh NexHelper that
 * reports to the error recorder. When the frame's event has data, it sets that helper's base URL
 * from the frame's own nHost, not from the host passed in. Finally, on the browser activity, it
 * moves the frame to the start state.
 */
package cn.wellalix.exten.qm.run

import android.view.View
import android.widget.TextView
import app.net.util.StateRecorder
import app.qm.view.QmouFrame
import app.ui.AppUtils2
import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.nr19.mbrowser.R

class QmouFrameStartAction(
    private val frame: QmouFrame,
    private val host: QrunHostItem,
    private val qmouItem: QmouItem,
    private val errorListener: StateRecorder
) : () -> Unit {
    override fun invoke() {
        frame.nVarHelper.putEns(host.vars)
        qmouItem.vars.forEach {
            frame.nVarHelper.putUn(it.a, it.v)
        }
        frame.nNex = NexHelper(errorListener)
        if (frame.nEvent.hasData()){
            val nNex = frame.nNex
            val nHost = frame.nHost
            // A missing net item gives an empty URL, so the host's variables are searched next.
            // The first variable named "url" wins, and null is used if there is none.
            var url: String? = if (nHost.net != null) nHost.net!!.url else ""
            if (url == null || url.length == 0){
                // fall back to the host's "url" variable
                val vars = nHost.vars
                url = if (vars != null && !AppUtils2.isEmpty("url")) vars.firstOrNull { e -> e.a == "url" }?.v else null
            }
            nNex.baseUrl = url
        }
        App.runOnBrowserActivity { context ->
            val last = ""
            if (!AppUtils2.isEmpty(last)){
                frame.removeAllViews()
                val view = View.inflate(context, R.layout.page_error,null) as TextView
                view.text = last
                frame.addView(view)
            }else{
                // Returning here keeps a killed frame killed and leaves an already started frame
                // unchanged when this action runs again.
                if (frame.state == State.kill || frame.state == State.start){
                    return@runOnBrowserActivity
                }
                frame.state = State.start
            }
        }
    }
}
