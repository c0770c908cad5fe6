/*
 * Keeps the navigation actions as a list of id, label and icon entries and runs the action for an
 * id on the browser activity. getImgId looks up an icon by id in that list, while open switches on
 * the same ids, plus 32 and 33 which have no list entry, to open dialogs, move between pages or
 * load internal addresses.
 */
package cn.wellalix.utils

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.DiaWindow
import cn.wellalix.dialog.MenuDia
import cn.wellalix.page.local.LocalPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R

object NavUtils {

    /**
     * Filled once in init when the object is first used; the ids are not in numeric order, and
     * list order is insertion order.
     */
    val items = mutableListOf<ListItem>()

    init {

        //初始化图标
        items.add(ListItem(1,App.getStringRes(R.string.duochuangkou)).apply { imgId = R.mipmap.chuangkou })
        items.add(ListItem(2,App.getStringRes(R.string.houtui)).apply { imgId = R.mipmap.houtui })
        items.add(ListItem(10,App.getStringRes(R.string.qianjin)).apply { imgId = R.mipmap.qianjin })
        items.add(ListItem(3,App.getStringRes(R.string.shouye)).apply { imgId = R.mipmap.zhuye })
        items.add(ListItem(4,App.getStringRes(R.string.caidan)).apply { imgId = R.mipmap.caidan })
        items.add(ListItem(7,App.getStringRes(R.string.shuaxin)).apply { imgId = R.mipmap.ic_refresh })
        items.add(ListItem(8,App.getStringRes(R.string.guanbi)).apply { imgId = R.mipmap.ic_close })
        items.add(ListItem(17,App.getStringRes(R.string.tuichu)).apply { imgId = R.mipmap.ic_signout })
        items.add(ListItem(9,"卡片").apply { imgId = R.mipmap.ic_card })
        items.add(ListItem(16,"分享").apply { imgId = R.mipmap.ic_share })
        items.add(ListItem(11,"书签").apply { imgId = R.mipmap.ic_bookmark })
        items.add(ListItem(12,"历史").apply { imgId = R.mipmap.lishi })
        items.add(ListItem(26,"视频嗅探").apply { imgId = R.mipmap.ic_play })
    }

    /**
     * A linear scan that returns the icon of the first entry with that id, or 0 when none matches,
     * e.g. getImgId(10) gives the forward icon and getImgId(99) gives 0.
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
        // The action runs only inside runOnBrowserActivity, and an id with no branch does nothing.
        App.runOnBrowserActivity{ a ->
            when(i){
                1 -> {
                    //显示多窗口弹窗
                    val fragment = DiaWindow()
                    // The dialog is added by tag without a container view, and commit schedules
                    // the transaction instead of running it at once.
                    a.activity.supportFragmentManager.beginTransaction().let {
                        it.add(fragment,"window")
                        it.commit()
                    }
                }
                2,33 -> a.handleBack()
                // Comparing with the home URL keeps a second home page from opening; a null
                // current page counts as different, so home is opened.
                3 -> {
                    //主页
                    //如果当前页面就是主页，就什么也不做
                    if(a.getCurrentPage()?.PAGE_URL != AppInfo.homeUrl){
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
                    val fragment = MenuDia()
                    a.activity.supportFragmentManager.beginTransaction().let {
                        it.add(fragment,"menu")
                        it.commit()
                    }
                }
                7 -> a.reloadPage()
                8 -> a.closeTab(-1)
                9 -> Manager.loadUrl(":card")
                10 -> a.getCurrentWindow()?.goForward()
                11 -> Manager.loadUrl(":bookmark")
                12 -> Manager.loadUrl(":history")
                //新建窗口
                32 -> {
                    // Unlike id 3, this always shows a new page from the home URL, even when home
                    // is already open, and confirms with a toast.
                    a.showPage(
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
