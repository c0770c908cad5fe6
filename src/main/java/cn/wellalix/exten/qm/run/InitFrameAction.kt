/*
 * Prepares a QmBaseView before it runs. It copies host and item variables into the view's variable
 * helper and creates a fresh NexHelper bound to the error recorder. It sets that helper's base URL
 * only when events have data. Then, on the browser activity, it either shows the title in an error
 * page or calls start().
 */
package cn.wellalix.exten.qm.run

import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import app.qm.view.QmBaseView
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.exten.qm.item.QrunHostItem
import app.net.util.StateRecorder
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.nr19.mbrowser.R
import app.ui.StringUtils as StrUtils

class InitFrameAction(val base: QmBaseView, val host: QrunHostItem, val mouItem: QmouItem, val errorListener: StateRecorder): (() -> Unit) {
    override fun invoke() {
        base.nVarHelper.putEns(host.vars)
        mouItem.vars.forEach {
            base.nVarHelper.putUn(it.a,it.v)
        }
        base.nNex = NexHelper(errorListener)
        /**
         * 仅在开启events时，才设置baseUrl
         */
        if(base.nEvent.hasData()){
            val nHost = base.nHost
            // The net URL wins. When it is null or empty, the value of the first host variable
            // named url is used, and that may be null.
            base.nNex.baseUrl = (nHost.net?.url?:"") .ifEmpty {
                val vars = nHost.vars
                if (vars != null && !StrUtils.isEmpty("url")) vars.firstOrNull {it.a == "url"}?.v else null
            }
        }
        App.runOnBrowserActivity {
            val title = base.title
            if(!StrUtils.isEmpty(title)){
                base.removeAllViews()
                base.addView((View.inflate(it, R.layout.page_error,null)as TextView)
                .apply { title?.let { setText(it) } })
                return@runOnBrowserActivity
            }
            base.start()
        }
    }
}
