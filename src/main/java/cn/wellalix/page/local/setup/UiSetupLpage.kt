/*
 * Shows a UiSetupView as this page's content and takes its title from a localized string resource.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.UiSetupView
import cn.wellalix.page.local.Lpage3

class UiSetupLpage(ctx: Context): Lpage3(ctx){
    init {
        this.setView(UiSetupView(ctx))
        setName(App.getString(R.string.个性化设置))
    }

}
