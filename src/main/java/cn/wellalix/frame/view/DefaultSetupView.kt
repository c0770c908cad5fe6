/*
 * Shows the browser settings as an editable list whose rows read from and write back to AppInfo.
 * Each constructor builds two fixed label arrays, sets a click listener for value and action rows
 * and a switch listener for boolean rows, then fills the list inside App.thread and refreshes it
 * through App.uiThread. Both listeners pick a branch by comparing the tapped row's name with
 * string resources, so a row and its branch must use the same resource. A value edit writes
 * AppInfo first, then updates the row's value and redraws only that row with re(i).
 */
package cn.wellalix.frame.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.dialog.WeiZhiQuanxianSetupDialog
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.SetDefaultBrowserUtil
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Both constructors hold the same code, so any new row, branch or range change has to be made in
 * both of them.
 */
class DefaultSetupView : EdListView {
    /**
     * Null unless the host sets it. It is invoked only by the X5 debug row, just before that row
     * loads its page.
     */
    var onOpenNewPageListener:(()->Unit )?=null

    /**
     * Builds everything itself without reading attributes. The listeners are set before any rows
     * exist and look up this[i] only when an event arrives.
     */
    constructor(context: Context) : super(context) {
        // AppInfo.webviewCore indexes this array both when the row is built and when one is
        // picked, so it must be 0 or 1.
        val fnames = arrayOf("System WebView","X5 WebView")
        // AppInfo.downloaderType indexes this array, so stored values must stay within 0..3 or
        // building the row throws.
        val downloaders = arrayOf(
            App.getString(R.string.name_default),
            "System",
            "IDM",
            "ADM"
        )
        // The first branch whose resource string equals the row name wins. A name that matches no
        // branch does nothing.
        nAdapter?.setOnItemClickListener { adapter, view, i ->
            val name = this[i].name
            if (name == App.getString(R.string.setup_webcore)){
                // The picker receives the options array, and its callback gets the chosen index
                // p0. That index is stored as is, so the value kept in AppInfo is a position in
                // fnames and not a label.
                DiaUtils.redio_mini2(
                    nDownPositionX,
                    UView.getY(view),
                    { p0 -> AppInfo.webviewCore = p0;this[i].setValue(fnames[p0]); re(i) }, fnames
                )
            }else if (name == App.getString(R.string.setup_downloader)){
                // Stores the chosen index, not the label. A pick of 2 saves downloaderType = 2 and
                // shows "IDM" on the row.
                DiaUtils.redio_mini2(
                    nDownPositionX,
                    UView.getY(view),
                    { p0 -> AppInfo.downloaderType = p0;App.log("setDownload",AppInfo.downloaderType ); this[i].setValue(downloaders[p0]); re(i) }, downloaders
                )
            }else if (name == App.getString(R.string.setup_wordsize)){
                // td0 is the typed text. td1 is not used by this branch.
                DiaUtils.input_num(App.getString(R.string.setup_wordsize),"默认大小请置 100"){ td0, td1->
                    if (J.empty2(td0)) return@input_num

                    // Out-of-range input shows a message and returns before AppInfo is touched, so
                    // the stored size always stays within 10..300. For example, 150 is saved and
                    // shown as "150%", while 5 is rejected.
                    val size = UText.toInt(td0)
                    if (size < 10){ DiaUtils.text("不得少于 10%"); return@input_num }
                    if (size > 300){ DiaUtils.text("不得大于 300%"); return@input_num }
                    AppInfo.webTextSize = size
                    this[i].setValue("${size}%")
                    re(i)
                }
            }else if (name == App.getString(R.string.setup_cachePageSize)){
                // Unlike the text size, an out-of-range cache size is clamped rather than
                // rejected, so a value is always saved.
                DiaUtils.input_num(App.getString(R.string.setup_cachePageSize),"2 ~ 20"){ td0, td1->
                    var size = UText.toInt(td0)
                    // Limits the value to 2..50. For example, 1 becomes 2 and 80 becomes 50, and
                    // the clamped number is what is saved and displayed.
                    if (size < 2) { size = 2 }
                    if (size > 50) { size = 50 }
                    AppInfo.cachePageSize = size
                    this[i].setValue("${size}")
                    re(i)
                }
            }else if (name == App.getString(R.string.setup_uamanager)){
                // These two rows only open other settings pages through Manager.loadUrl. Their
                // rows show no value and are not updated here.
                Manager.loadUrl("dia:setup/ua")
            }else if (name == App.getString(R.string.网站设定管理)){
                Manager.loadUrl("dia:setup/web")
            }else if(name == App.getString(R.string.位置权限管理)){
                // The dialog needs the activity's fragment manager, so it is shown inside the
                // App.un callback that supplies the activity. showAllowingStateLoss lets the show
                // go through even when the activity has already saved its state.
                App.un { activity:AppCompatActivity->
                    val dialog = WeiZhiQuanxianSetupDialog()
                    dialog.showAllowingStateLoss(activity.supportFragmentManager,"weizhiguanli")
                }
            }else if(name == App.getString(R.string.setup_x5debug)){
                // Index 1 is "X5 WebView" in fnames. With any other core the row only shows a
                // message and returns from the whole click listener.
                if (AppInfo.webviewCore != 1){ DiaUtils.text(App.getString(R.string.请在X5内核下打开)); return@setOnItemClickListener }
                // The listener runs before the URL is loaded, so the host can react first.
                onOpenNewPageListener?.invoke()
                Manager.loadUrl("http://debugtbs.qq.com/")
            }else if(name == App.getString(R.string.设为默认浏览器)){
                // The extra hint about the desktop icon is added only when AppInfo.桌面图标 is
                // non-zero. The dialog's callback then hands the activity to
                // SetDefaultBrowserUtil.
                DiaUtils.text("在 【浏览器】 选项里，选择 ${App.getString(R.string.app_name)} 即可${if(AppInfo.桌面图标 != 0) "\n\n如果找不到 【 ${App.getString(R.string.app_name)} 】 选项，请在软件里的个性化设置中将图标桌面图标改成黑白" else ""}"){ _ ->
                    App.un { SetDefaultBrowserUtil.setDefalutBrowser(it) }
                }
            }
        }
        // b is the new checked state and i is the row position. Each branch copies b straight into
        // one AppInfo flag, and a row that matches no branch changes nothing.
        nAdapter?.setNOnSwitchCheckedChangeListener { b, i ->

            val name = this[i].name
            // Only the rows whose values are built from these same AppInfo flags are handled here.
            // A new boolean row needs a branch in this listener in both constructors.
            if (name == App.getString(R.string.dwRefersh)){
                AppInfo.enableDownRefresh = b
            }else if (name == App.getString(R.string.setup_nopic)){
                AppInfo.noPicMode = b
            }else if (name == App.getString(R.string.setup_web2systemMenu)){
                AppInfo.enableSystemLongMenu = b
            }else if (name == App.getString(R.string.setup_web2thridapp)){
                AppInfo.enableThirdUrl = b
            }else if (name == App.getString(R.string.setup_norecord)){
                AppInfo.noRecordMode = b
            }else if (name == App.getString(R.string.setup_enableJs)){
                AppInfo.enableJavascript = b
            }else if (name == App.getString(R.string.setup_enableThirdCookie)){
                AppInfo.enableThirdCookie = b
            }else if (name == App.getString(R.string.setup_web2ssl)){
                AppInfo.enableSslSafeCheck = b
            }
        }

        // All nineteen rows are added in this block, and each shows the current AppInfo value as
        // its initial text. Their order sets the positions i that both listeners use.
        App.thread {
            // A stored index outside the arrays makes these two lookups throw while the list is
            // being built.
            add(EdListItem(6, App.getString(R.string.setup_webcore),fnames[AppInfo.webviewCore]))
            add(EdListItem(6, App.getString(R.string.setup_downloader),downloaders[AppInfo.downloaderType]))
            add(EdListItem(6, App.getString(R.string.setup_wordsize),"${AppInfo.webTextSize}%"))
            add(EdListItem(6, App.getString(R.string.setup_cachePageSize),"${AppInfo.cachePageSize}"))
            add(EdListItem(5, App.getString(R.string.setup_uamanager)))
            add(EdListItem(5, App.getString(R.string.网站设定管理)))
            add(EdListItem(6, App.getString(R.string.位置权限管理)))
            add(EdListItem(5, App.getString(R.string.setup_x5debug)))
            add(EdListItem(5, App.getString(R.string.设为默认浏览器)))
            add(EdListItem(8, App.getString(R.string.setup_tips_ui)))
            add(EdListItem(2, App.getString(R.string.dwRefersh),AppInfo.enableDownRefresh.toString()))
            add(EdListItem(2, App.getString(R.string.setup_nopic),AppInfo.noPicMode.toString()))
            add(EdListItem(2, App.getString(R.string.setup_web2systemMenu),AppInfo.enableSystemLongMenu.toString()))
            add(EdListItem(2, App.getString(R.string.setup_web2thridapp),AppInfo.enableThirdUrl.toString()))
            add(EdListItem(8, App.getString(R.string.setup_tips_safe)))
            add(EdListItem(2, App.getString(R.string.setup_norecord),AppInfo.noRecordMode.toString()))
            add(EdListItem(2, App.getString(R.string.setup_enableJs),AppInfo.enableJavascript.toString()))
            add(EdListItem(2, App.getString(R.string.setup_enableThirdCookie),AppInfo.enableThirdCookie.toString()))
            add(EdListItem(2, App.getString(R.string.setup_web2ssl),AppInfo.enableSslSafeCheck.toString()))

            // Runs after every add, so the whole list is drawn once instead of row by row.
            App.uiThread {
                re()
            }
        }
    }

    /**
     * Used when the view is inflated from layout. attrs is passed to the superclass only, and the
     * body matches the other constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The same index rules apply here. webviewCore must be 0 or 1, and downloaderType must be
        // 0..3.
        val fnames = arrayOf("System WebView","X5 WebView")
        val downloaders = arrayOf(
            App.getString(R.string.name_default),
            "System",
            "IDM",
            "ADM"
        )
        nAdapter?.setOnItemClickListener { adapter, view, i ->
            val name = this[i].name
            if (name == App.getString(R.string.setup_webcore)){
                DiaUtils.redio_mini2(
                    nDownPositionX,
                    UView.getY(view),
                    { p0 -> AppInfo.webviewCore = p0;this[i].setValue(fnames[p0]); re(i) }, fnames
                )
            }else if (name == App.getString(R.string.setup_downloader)){
                DiaUtils.redio_mini2(
                    nDownPositionX,
                    UView.getY(view),
                    { p0 -> AppInfo.downloaderType = p0;App.log("setDownload",AppInfo.downloaderType ); this[i].setValue(downloaders[p0]); re(i) }, downloaders
                )
            }else if (name == App.getString(R.string.setup_wordsize)){
                // Empty input is ignored, and a number outside 10..300 is refused with a message,
                // so AppInfo.webTextSize is left as it was.
                DiaUtils.input_num(App.getString(R.string.setup_wordsize),"默认大小请置 100"){ td0, td1->
                    if (J.empty2(td0)) return@input_num

                    val size = UText.toInt(td0)
                    if (size < 10){ DiaUtils.text("不得少于 10%"); return@input_num }
                    if (size > 300){ DiaUtils.text("不得大于 300%"); return@input_num }
                    AppInfo.webTextSize = size
                    this[i].setValue("${size}%")
                    re(i)
                }
            }else if (name == App.getString(R.string.setup_cachePageSize)){
                // Clamps to 2..50 just as the other constructor does. For example, input 0 stores
                // and shows 2.
                DiaUtils.input_num(App.getString(R.string.setup_cachePageSize),"2 ~ 20"){ td0, td1->
                    var size = UText.toInt(td0)
                    if (size < 2) { size = 2 }
                    if (size > 50) { size = 50 }
                    AppInfo.cachePageSize = size
                    this[i].setValue("${size}")
                    re(i)
                }
            }else if (name == App.getString(R.string.setup_uamanager)){
                Manager.loadUrl("dia:setup/ua")
            }else if (name == App.getString(R.string.网站设定管理)){
                Manager.loadUrl("dia:setup/web")
            }else if(name == App.getString(R.string.位置权限管理)){
                App.un { activity:AppCompatActivity->
                    val dialog = WeiZhiQuanxianSetupDialog()
                    dialog.showAllowingStateLoss(activity.supportFragmentManager,"weizhiguanli")
                }
            }else if(name == App.getString(R.string.setup_x5debug)){
                // Returns from the click listener without calling onOpenNewPageListener when the
                // core index is not 1.
                if (AppInfo.webviewCore != 1){ DiaUtils.text(App.getString(R.string.请在X5内核下打开)); return@setOnItemClickListener }
                onOpenNewPageListener?.invoke()
                Manager.loadUrl("http://debugtbs.qq.com/")
            }else if(name == App.getString(R.string.设为默认浏览器)){
                DiaUtils.text("在 【浏览器】 选项里，选择 ${App.getString(R.string.app_name)} 即可${if(AppInfo.桌面图标 != 0) "\n\n如果找不到 【 ${App.getString(R.string.app_name)} 】 选项，请在软件里的个性化设置中将图标桌面图标改成黑白" else ""}"){ _ ->
                    App.un { SetDefaultBrowserUtil.setDefalutBrowser(it) }
                }
            }
        }
        // This must stay in step with the switch listener in the first constructor, or rows would
        // act differently depending on how the view was created.
        nAdapter?.setNOnSwitchCheckedChangeListener { b, i ->

            val name = this[i].name
            if (name == App.getString(R.string.dwRefersh)){
                AppInfo.enableDownRefresh = b
            }else if (name == App.getString(R.string.setup_nopic)){
                AppInfo.noPicMode = b
            }else if (name == App.getString(R.string.setup_web2systemMenu)){
                AppInfo.enableSystemLongMenu = b
            }else if (name == App.getString(R.string.setup_web2thridapp)){
                AppInfo.enableThirdUrl = b
            }else if (name == App.getString(R.string.setup_norecord)){
                AppInfo.noRecordMode = b
            }else if (name == App.getString(R.string.setup_enableJs)){
                AppInfo.enableJavascript = b
            }else if (name == App.getString(R.string.setup_enableThirdCookie)){
                AppInfo.enableThirdCookie = b
            }else if (name == App.getString(R.string.setup_web2ssl)){
                AppInfo.enableSslSafeCheck = b
            }
        }

        // Adds the same nineteen rows in the same order, so the positions seen by the listeners
        // match those in the first constructor.
        App.thread {
            add(EdListItem(6, App.getString(R.string.setup_webcore),fnames[AppInfo.webviewCore]))
            add(EdListItem(6, App.getString(R.string.setup_downloader),downloaders[AppInfo.downloaderType]))
            add(EdListItem(6, App.getString(R.string.setup_wordsize),"${AppInfo.webTextSize}%"))
            add(EdListItem(6, App.getString(R.string.setup_cachePageSize),"${AppInfo.cachePageSize}"))
            add(EdListItem(5, App.getString(R.string.setup_uamanager)))
            add(EdListItem(5, App.getString(R.string.网站设定管理)))
            add(EdListItem(6, App.getString(R.string.位置权限管理)))
            add(EdListItem(5, App.getString(R.string.setup_x5debug)))
            add(EdListItem(5, App.getString(R.string.设为默认浏览器)))
            add(EdListItem(8, App.getString(R.string.setup_tips_ui)))
            add(EdListItem(2, App.getString(R.string.dwRefersh),AppInfo.enableDownRefresh.toString()))
            add(EdListItem(2, App.getString(R.string.setup_nopic),AppInfo.noPicMode.toString()))
            add(EdListItem(2, App.getString(R.string.setup_web2systemMenu),AppInfo.enableSystemLongMenu.toString()))
            add(EdListItem(2, App.getString(R.string.setup_web2thridapp),AppInfo.enableThirdUrl.toString()))
            add(EdListItem(8, App.getString(R.string.setup_tips_safe)))
            add(EdListItem(2, App.getString(R.string.setup_norecord),AppInfo.noRecordMode.toString()))
            add(EdListItem(2, App.getString(R.string.setup_enableJs),AppInfo.enableJavascript.toString()))
            add(EdListItem(2, App.getString(R.string.setup_enableThirdCookie),AppInfo.enableThirdCookie.toString()))
            add(EdListItem(2, App.getString(R.string.setup_web2ssl),AppInfo.enableSslSafeCheck.toString()))

            // A single full refresh after all rows are added, run through App.uiThread.
            App.uiThread {
                re()
            }
        }
    }
}
