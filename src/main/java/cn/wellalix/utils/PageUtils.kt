/*
 * Creates pages and the loading and error views shown inside them.
 */
package cn.wellalix.utils

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.Page
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.web.WebPage

object PageUtils {

    /**
     * 获取主页
     */
    fun getHomePage(): Page {
        // A home URL starting with "m:" opens a LocalPage, and anything else opens a WebPage.
        return if( AppInfo.homeUrl.startsWith( "m:" ) ){
            LocalPage.createWithUrl( AppInfo.homeUrl )
        }else WebPage.newItem( AppInfo.homeUrl, "", 0, "" )
    }

    fun createLoadView(ctx: Context): View = View.inflate( ctx, R.layout.page_loading, null )

    fun createErrView(ctx: Context,info: String?="404"): View {
        // The cast assumes the root of page_error is a TextView.
        var view =  View.inflate( ctx, R.layout.page_error, null ) as TextView
        // A null info keeps the layout's own text; omitting the argument shows "404".
        info?.let { view.text = it }
        return view
    }

    fun newPage(page: Page) {
        // The page is added on the UI thread.
        App.uiThread { it.addPage( page ) }
    }
}
