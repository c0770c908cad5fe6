/*
 * Shows a SetupView as the page content and takes its title from a localized string resource.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.SetupView
import cn.wellalix.page.local.Lpage3

class SetupLpage(ctx: Context): Lpage3(ctx){
    init {
        this.setView(SetupView(ctx))
        setName(App.getString(R.string.setup))
    }
}
