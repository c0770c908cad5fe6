package cn.wellalix.page.local.setup

import android.content.Context
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.frame.view.SearchSetupView
import cn.wellalix.page.local.Lpage3

/**
 * Local page wrapping SearchSetupView; its title comes from a string resource.
 */
class SearchSetupLpage(ctx: Context): Lpage3(ctx) {
    init {
        this.setView(SearchSetupView(ctx))

        setName(App.getString(R.string.搜索设置))
    }
}
