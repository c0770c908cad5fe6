package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.DiaMenu
import cn.wellalix.dialog.DiaWindow
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import common.app.utils.ext.newWindow

object NavUtils {

    /**
     * Each id is the action code that open() switches on.
     */
    val items = mutableListOf<ListItem>()

    init {

        //初始化图标
        items.add(ListItem.create(1,App.getStringRes(R.string.duochuangkou),R.mipmap.chuangkou))
        items.add(ListItem.create(2,App.getStringRes(R.string.houtui),R.mipmap.houtui))
        items.add(ListItem.create(10,App.getStringRes(R.string.qianjin),R.mipmap.qianjin))
        items.add(ListItem.create(3,App.getStringRes(R.string.shouye),R.mipmap.zhuye))
        items.add(ListItem.create(4,App.getStringRes(R.string.caidan),R.mipmap.caidan))
        items.add(ListItem.create(7,App.getStringRes(R.string.shuaxin),R.mipmap.ic_refresh))
        items.add(ListItem.create(8,App.getStringRes(R.string.guanbi),R.mipmap.ic_close))
        items.add(ListItem.create(17,App.getStringRes(R.string.tuichu),R.mipmap.ic_signout))
        items.add(ListItem.create(9,"卡片",R.mipmap.ic_card))
        items.add(ListItem.create(16,"分享",R.mipmap.ic_share))
        items.add(ListItem.create(11,"书签",R.mipmap.ic_bookmark))
        items.add(ListItem.create(12,"历史",R.mipmap.lishi))
        items.add(ListItem.create(26,"视频嗅探",R.mipmap.ic_play))
    }

    /**
     * The first item with a matching id wins. Ids with no item, such as 32 and 33, return 0.
     */
    fun getImgId(i:Int):Int{
        items.forEach{
            if(it.id == i){
                return it.imgId
            }
        }
        return 0
    }

    fun open(i:Int){
        App.runOnBrowserActivity{ a ->
            when(i){
                1 -> {
                    //显示多窗口弹窗
                    val fragment = DiaWindow()
                    // The dialog is added under the tag "window", and the menu below uses "menu".
                    a.activity.supportFragmentManager.beginTransaction().let {
                        it.add(fragment,"window")
                        it.e()
                    }
                }
                // Codes 2 and 33 both act as back.
                2,33 -> a.handleBack()
                3 -> {
                    //主页
                    //如果当前页面就是主页，就什么也不做
                    if(a.currentPage?.PAGE_URL != AppInfo.homeUrl){
                        a.addPage(
                            if(AppInfo.homeUrl.startsWith("m:")){
                                LocalPage.createWithUrl(AppInfo.homeUrl)
                            }else{
                                WebPage.newItem(AppInfo.homeUrl,"",0,"")
                            }
                        )
                    }
                }
                4 -> {
                    //显示菜单弹窗
                    val fragment = DiaMenu()
                    a.activity.supportFragmentManager.beginTransaction().let {
                        it.add(fragment,"menu")
                        it.e()
                    }
                }
                7 -> a.reloadPage()
                8 -> a.closeTab(-1)
                9 -> Manager.loadUrl(":card")
                10 -> a.currentWindow?.goForward()
                11 -> Manager.loadUrl(":bookmark")
                12 -> Manager.loadUrl(":history")
                //新建窗口
                32 -> {
                    a.newWindow(
                        if(AppInfo.homeUrl.startsWith("m:")){
                            LocalPage.createWithUrl(AppInfo.homeUrl)
                        }else{
                            WebPage.newItem(
                                AppInfo.homeUrl,"",0,""
                            )
                        })
                    App.toast(App.getStringRes(R.string.createWindow))
                }
                //退出
                17 -> a.finish()
            }
        }
    }
}
