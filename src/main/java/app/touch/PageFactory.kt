/*
 * Maps short page keys to in-app pages and their titles. createPage builds a page for a key and
 * returns null for any key it does not know. getPageTitle returns the matching string resource, or
 * an empty string. createErrorView inflates a text view that shows a failure message.
 */
package app.touch

import android.content.Context
import android.view.View
import android.widget.TextView
import app.pages.local.BaseFramePage
import app.ui.toInt
import cn.wellalix.config.App
import cn.wellalix.exten.card.VueCard
import cn.wellalix.frame.vue.VueAbout
import cn.wellalix.frame.vue.VueBookmark
import cn.wellalix.frame.vue.VueHistory
import cn.wellalix.frame.vue.VueQmList
import cn.wellalix.frame.vue.VueQmScan
import cn.wellalix.frame.vue.setup.VueSetupAdblock
import cn.wellalix.frame.vue.setup.VueSetupAdblockFileRule
import cn.wellalix.frame.vue.setup.VueSetupPrivacy
import cn.wellalix.frame.vue.setup.VueSetupScript
import cn.wellalix.page.local.MenuSortLpage
import cn.wellalix.page.local.NavBtnSetupView
import cn.nr19.mbrowser.R
import d.a.page.list.TestPageView
import d.a.page.list.setup.BrowserCoreSetupPage
import d.a.page.list.setup.GeneralSetupPage
import d.a.page.list.setup.SearchSetupPage
import d.a.page.list.setup.UaSetupPage
import d.a.page.list.setup.UiSetupPage
import d.a.page.list.setup.WebSslSetupPage

object PageFactory {
    fun createErrorView( ctx: Context,s:String? ): View {
        // The cast requires the root of page_error to be a TextView.
        val view = View.inflate(ctx, R.layout.page_error , null ) as TextView
        // A null message leaves the text that the layout defines.
        if( s != null){ view.setText( s ) }
        return view;
    }

    /**
     * Only the "bookmark" key uses arg, converting it with toInt. Every other page ignores it.
     */
    fun createPage( ctx: Context, url:String,arg:String? ):BaseFramePage? {
        // Several keys share a page class: "naver" and "zdydh" both build NavBtnSetupView, and
        // "zdycd" and "menusort" both build MenuSortLpage. An empty key opens the general setup
        // page.
        return when (url) {
            "test" -> { TestPageView(ctx) }
            //默认通用页面
            "" -> { GeneralSetupPage(ctx,null,0) }
            //通用设置页面
            "ty" -> { BrowserCoreSetupPage(ctx,null,0) }
            //广告拦截
            "ad" -> { VueSetupAdblock(ctx) }
            //zdycd
            "zdycd" ->{ MenuSortLpage(ctx) }
            //naver、zdydh
            "naver","zdydh" ->{ NavBtnSetupView(ctx) }
            //ui设置
            "ui" -> { UiSetupPage(ctx,null,0) }
            //qm扫描
            "qmin" -> { VueQmScan(ctx) }
            //搜索设置
            "so" -> { SearchSetupPage(ctx,null,0) }
            //播放器设置
            "player" -> { WebSslSetupPage(ctx,null,0) }
            //ua设置
            "ua" -> { UaSetupPage(ctx,null,0) }
            //script设置
            "jb" -> { VueSetupScript(ctx) }
            //qm列表
            "qm" -> { VueQmList(ctx) }
            //隐私设置
            "ys"->{ VueSetupPrivacy(ctx) }
            //card
            "card" -> { VueCard(ctx) }
            //adrule
            "adrule"->{ VueSetupAdblockFileRule(ctx) }
            //关于页面
            "about" -> { VueAbout(ctx) }
            //历史页面
            "history" -> { VueHistory(ctx) }
            //书签
            "bookmark" -> { VueBookmark(ctx,toInt(arg)) }
            //menusort
            "menusort" -> { MenuSortLpage(ctx) }
            else -> {
                // Callers must handle null, which signals a key with no page.
                null
            }
        }
    }

    /**
     * The keys here are not the same set as in createPage. "qz", "extensions" and
     * "extensions-editing" have titles but no page. The empty key opens a page in createPage but
     * gets an empty title here.
     */
    fun getPageTitle( url:String ):String{
        // Unknown keys fall through to an empty title, not null.
        return when(url){
            "zdydh","naver" -> App.getStringRes(R.string.set2ui2nav2configs)
            "zdycd" -> App.getStringRes(R.string.set2ui2menu2sort)
            "test" -> App.getStringRes(R.string.test)
            "ty" -> App.getStringRes(R.string.setup)
            "qm","qz" -> App.getStringRes(R.string.qm)
            "so" -> App.getStringRes(R.string.searchSetup)
            "ad" -> App.getStringRes(R.string.adblock)
            "ui" -> App.getStringRes(R.string.set2ui)
            "card" -> App.getStringRes(R.string.card)
            "ua" -> App.getStringRes(R.string.uasetup)
            "jb" -> App.getStringRes(R.string.script)
            "adrule" -> App.getStringRes(R.string.adRuleManager)
            "ys" -> App.getStringRes(R.string.隐私设置)
            "menusort" -> App.getStringRes(R.string.set2ui2menu2sort)
            "qmin" -> App.getStringRes(R.string.qmScan)
            "about" -> App.getStringRes(R.string.appAbout)
            "history" -> App.getStringRes(R.string.history)
            "bookmark" -> App.getStringRes(R.string.bookmark)
            "player" -> App.getStringRes(R.string.set2player)
            "extensions" -> App.getStringRes(R.string.extensions)
            "extensions-editing" -> App.getStringRes(R.string.extensions)
            else ->{ "" }
        }
    }
}
