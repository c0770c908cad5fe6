/*
 * Setup-button handler that loads "m:mso?sign=" plus the held engine's id through Manager.loadUrl.
 */
package cn.wellalix.page.mso

import android.view.View
import cn.wellalix.config.sql.Engine
import cn.wellalix.utils.Manager

class SetupClickListener(val engine: Engine) : View.OnClickListener {
    override fun onClick(v: View?) {
        Manager.loadUrl("m:mso?sign=${engine.id}")
    }
}
