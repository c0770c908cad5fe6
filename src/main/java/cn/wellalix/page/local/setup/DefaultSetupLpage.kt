/*
 * Shows a DefaultSetupView as this page's content and titles the page with a localized string
 * resource.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.DefaultSetupView
import cn.wellalix.page.local.Lpage3

class DefaultSetupLpage(ctx: Context): Lpage3(ctx) {
    init {
        this.setView(DefaultSetupView(ctx))
        setName(App.getString(R.string.通用设置))
    }
}
