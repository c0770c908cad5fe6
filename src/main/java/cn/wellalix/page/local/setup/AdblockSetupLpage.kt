/*
 * Shows an AdblockSetupView as the page content under a localized title, and passes page teardown
 * on to that view.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.AdblockSetupView
import cn.wellalix.page.local.Lpage3

class AdblockSetupLpage(ctx:Context): Lpage3(ctx){
    val view = AdblockSetupView(ctx)

    init {
        this.setView(view)
        this.setName(App.getString(R.string.广告拦截))
    }

    override fun onKill() {
        super.onKill()
        // Runs after the base page's own teardown.
        view.onKill()
    }
}
