/*
 * Builds a settings list of interface options and turns taps and switch toggles on its rows into
 * changes of AppInfo fields. The init block first attaches a click listener and a switch listener
 * to nAdapter, then fills the rows on a background thread from the current AppInfo values and
 * redraws the list on the UI thread. Both listeners find a row by comparing its label with string
 * resources, so each row's label must come from the same resource its handler checks. The local
 * name arrays label the current choice when rows are added and are also the options shown in the
 * choice dialogs.
 */
package cn.wellalix.frame.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.AppUtils
import app.ui.AppUtils2
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.u.utils.J
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UiSetupView:EdListView {

    /**
     * Both constructors only pass through to EdListView; the init block below runs for either one.
     */
    constructor(context: Context):super(context)

    constructor(context: Context, attrs: AttributeSet):super(context, attrs)

    /**
     * 新建页面时候触发，
     */
    var onOpenNewPageListener:(()->Unit)? = null

    init {

        // An array index is the value stored in AppInfo for that setting: pageTouchMode uses 0 to
        // 3, touchNavMode and pageAnim 0 to 2. A stored value outside that range makes the lookup
        // throw when the rows are added.
        val pageTouchModeNames = arrayOf("智能","反半屏","边缘","关闭")
        val navTouchModeNames = arrayOf("底部上滑","导航上滑","关闭")
        val pageAnimNames = arrayOf("覆盖","无","平滑")

        // nightMode and 桌面图标 also index into three-entry arrays, both when rows are built and when
        // a dialog returns a choice.
        val nightModeNames = arrayOf("跟随系统","开启","关闭")

        val desktopIconNames = arrayOf("黑白","三色左","三色右")

        // If nAdapter is null at this point, neither this click listener nor the switch listener
        // below is attached.
        nAdapter?.run {
            setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // Dispatch is by label: the row's name is compared with each string resource
                    // in turn. A label that matches none reaches the empty final else and changes
                    // nothing.
                    val name = getName(position)
                    get(position)?.let { item ->
                        /**
                         * 桌面图标
                         */
                        if(name == App.getString(R.string.桌面图标) ) {

                            // The choice dialog opens at the last touch x and the tapped row's y.
                            // Its callback receives an index into desktopIconNames, which is
                            // stored, shown as the row's value and redrawn with re(position). For
                            // example, picking the second entry stores 1 and shows 三色左.
                            DiaUtils.redio_mini2(nDownPositionX, UView.getY(view),
                                    {
                                        AppInfo.桌面图标 = it
                                        get(position).setValue(desktopIconNames[it])
                                        re(position)
                                    },
                                    desktopIconNames
                                    )

                        }else
                        /**
                         * 夜间模式
                         */
                        if(name == App.getString(R.string.夜间模式) ) {

                            DiaUtils.redio_mini2(nDownPositionX, UView.getY(view),{

                                // The index is stored before the uiThread block is queued, so that
                                // block runs with AppInfo.nightMode already holding the new
                                // choice. For example, choosing 开启 stores 1.
                                AppInfo.nightMode = it
                                App.uiThread {
                                    // toggleOrientation is called on the value the uiThread
                                    // callback receives, and it runs on the UI thread.
                                    it.toggleOrientation()
                                }
                                get(position).setValue(nightModeNames[it])
                                re(position)

                            }, nightModeNames)
                        }else
                        /**
                         * 翻页动画
                         */
                        if(name == App.getString(R.string.翻页动画样式)) {
                            DiaUtils.redio_mini2(nDownPositionX, UView.getY(view),{

                                AppInfo.pageAnim = it
                                App.uiThread {
                                    // The new animation is applied to the mVp of every window of
                                    // the frame. If frame or windows is null, nothing is reapplied
                                    // and only the stored value and the row change.
                                    it.frame?.windows?.forEach {
                                        it.mVp.setAnim(AppInfo.pageAnim)
                                    }
                                }
                                get(position).setValue(pageAnimNames[it])
                                re(position)

                            }, pageAnimNames)
                        }else
                        /***
                         * 点动触发模式
                         */
                        if(name == App.getString(R.string.翻页触发模式)) {
                            DiaUtils.redio_mini2(nDownPositionX, UView.getY(view),{

                                // The touch-mode choice only stores the index and updates the row;
                                // nothing is reapplied here. For example, choosing 关闭 stores 3.
                                AppInfo.pageTouchMode = it
                                get(position).setValue(pageTouchModeNames[it])

                                re(position)
                            }, pageTouchModeNames
                            )
                        }else
                        if(name == App.getString(R.string.homePath)){
                            // The input dialog takes its title and hint from resource strings and
                            // is prefilled with the current homeUrl. Only its first text value,
                            // td0, is used.
                            DiaUtils.input(App.getString(R.string.homePath),
                                    App.getString(R.string.tips_default2Null),
                                    AppInfo.homeUrl,
                                    {td0,td1->
                                        if(J.empty(td0)){
                                            // An entry that J.empty judges empty resets the home
                                            // path to "m:home" rather than storing an empty
                                            // string.
                                            AppInfo.homeUrl = "m:home"
                                        }else{
                                            AppInfo.homeUrl = td0
                                        }
                                        item.setValue(AppInfo.homeUrl)
                                        // These rows refresh through nAdapter.notifyItemChanged
                                        // instead of re(position). If nAdapter is null, the stored
                                        // value still changes but the row is not redrawn.
                                        nAdapter?.notifyItemChanged(position)
                                    })
                        }else
                        if(name ==App.getString(R.string.homeBackImage) ){
                            // With no background image set, a tap goes straight to the image
                            // picker. Once an image is set, a two-option dialog offers picking
                            // again (index 0) or clearing it (any other index).
                            if(AppInfo.homeBackImage == ""){
                                AppUtils.selectImage {
                                    AppInfo.homeBackImage = "file://"+it
                                    item.setValue(AppInfo.homeBackImage)
                                    nAdapter?.notifyItemChanged(position)
                                }
                            }else{
                                DiaUtils.redio_mini(nDownPositionX, UView.getY(view),
                                        {
                                            if(it == 0){
                                                AppUtils.selectImage {
                                                    AppInfo.homeBackImage = "file://"+it
                                                    item.setValue(AppInfo.homeBackImage)
                                                    nAdapter?.notifyItemChanged(position)
                                                }
                                            }else{
                                                AppInfo.homeBackImage = ""
                                                item.setValue(AppInfo.homeBackImage)
                                                nAdapter?.notifyItemChanged(position)
                                            }
                                        },App.getString(R.string.reSetup),App.getString(R.string.setNull)
                                )
                            }
                        }else
                        if(name == App.getString(R.string.homeLogo)){
                            // Index 0 picks an image, index 1 stores "m:logo" and index 2 stores
                            // an empty string.
                            DiaUtils.redio_mini(nDownPositionX, UView.getY(view),
                                    {
                                        when(it){
                                            0->{
                                                AppUtils.selectImage {
                                                    AppInfo.homeLogo = "file://"+it
                                                    item.setValue(AppInfo.homeLogo)
                                                    nAdapter?.notifyItemChanged(position)
                                                }
                                            }
                                            1->{
                                                AppInfo.homeLogo = "m:logo"
                                            }
                                            2->{
                                                AppInfo.homeLogo = ""
                                            }
                                        }
                                        // This update runs for every choice. For index 0 it shows
                                        // the logo value as it stands when the dialog returns, and
                                        // the picker callback updates the row again with the new
                                        // file path.
                                        item.setValue(AppInfo.homeLogo)
                                        nAdapter?.notifyItemChanged(position)
                                    },App.getString(R.string.customSelect),App.getString(R.string.name_default),
                                    App.getString(R.string.setNull)
                            )
                        }else
                            /**
                             * 自定义菜单
                             */
                            if(name == App.getString(R.string.自定义菜单)){


                                // The menu and navigation rows both open a page through
                                // Manager.loadUrl. After that load request they call
                                // onOpenNewPageListener, if one is set.
                                Manager.loadUrl("m:menusort")
                                onOpenNewPageListener?.invoke()
                            }
                            else
                                /**
                                 * 自定义导航
                                 */
                                if(name == App.getString(R.string.自定义导航)){


                                    Manager.loadUrl("m:naver")
                                    onOpenNewPageListener?.invoke()
                                }
                                else
                                /**
                                 * 导航唤出
                                 */
                                if(name == App.getString(R.string.隐藏按钮触发)){
                                    DiaUtils.redio_mini2(nDownPositionX, UView.getY(view),{

                                        // Stores an index into navTouchModeNames; for example,
                                        // choosing 导航上滑 stores 1.
                                        AppInfo.touchNavMode = it
                                        get(position).setValue(navTouchModeNames[it])
                                        re(position)
                                    }, navTouchModeNames
                                    )
                                } else {}

                    }

                }
            })
        }

        // Switch rows write the Boolean to AppInfo and save it under its key, as the settings page
        // does. A label that matches no branch changes nothing.
        nAdapter?.run {
            // The callback receives the new checked state and the row position. The label is
            // looked up again, so switches are matched the same way as clicks.
            setNOnSwitchCheckedChangeListener { checked, position ->
                getName(position)?.let {

                    if(it == App.getString(R.string.全屏模式)) {

                        // Full mode is saved under enableFullMode. The 无图模式 and 使用方形图标 switches
                        // below only change AppInfo in this view.
                        AppInfo.fullModeEnabled = checked
                        AppUtils2.putBoolean("enableFullMode", checked)
                    }
                    else if(it == App.getString(R.string.无图模式)) {

                        AppInfo.noPicMode = checked
                    }else
                    if(it == App.getString(R.string.setup_ui_fixedNav)) {

                        AppInfo.fixedNavigation = checked
                        AppUtils2.putBoolean("fixedNavigation", checked)
                    }else
                    if(it == App.getString(R.string.setup_ui_statebarAutoColor)) {
                        AppInfo.statebarAutoColor = checked
                        AppUtils2.putBoolean("statebarAutoColor", checked)
                    }else
                    if(it == App.getString(R.string.setup_ui_navbarAutoColor)) {
                        AppInfo.navbarAutoColor = checked
                        AppUtils2.putBoolean("navbarAutoColor", checked)
                    }else
                    if(it == App.getString(R.string.setup_ui_navbar_transparent)) {

                        AppInfo.navbarTransparent = checked
                        AppUtils2.putBoolean("navbarTransparent", checked)
                    }else
                    if(it == App.getString(R.string.自动打开上次未正常关闭页面)) {

                        // This switch's value is kept in AppInfo.autoCloseSearchTips and saved
                        // under the key written here. Any code that reads it back must use exactly
                        // this spelling.
                        AppInfo.autoCloseSearchTips = checked
                        AppUtils2.putBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", checked)
                    }else
                    if(it == App.getString(R.string.使用方形图标)) {

                        AppInfo.首页使用方形图标 = checked
                    }else
                    if(it == App.getString(R.string.功能界面窗口化)) {

                        // Besides storing the flag, toggling windowed function views calls
                        // onOpenNewPageListener, the same hook the page-opening rows use.
                        AppInfo.isFunctionWindowEnabled = checked

                        onOpenNewPageListener?.invoke()
                    }

                }
            }
        }



        // Rows are built on App.thread in the order of the add calls. That order is the display
        // order and sets the positions the listeners receive.
        App.thread {
            // Choice rows show the name at the stored index; for example, 桌面图标 = 2 shows 三色右.
            add(EdListItem(6,App.getString(R.string.桌面图标),desktopIconNames[AppInfo.桌面图标]))
            add(EdListItem(6,App.getString(R.string.夜间模式),nightModeNames[AppInfo.nightMode]))
            // Switch rows carry their Boolean as the text "true" or "false", taken from toString.
            add(EdListItem(2,App.getString(R.string.全屏模式),AppInfo.fullModeEnabled.toString()))
            add(EdListItem(2,App.getString(R.string.无图模式),AppInfo.noPicMode.toString()))
            add(EdListItem(2,App.getString(R.string.setup_ui_statebarAutoColor),AppInfo.statebarAutoColor.toString()))
            add(EdListItem(2,App.getString(R.string.setup_ui_navbarAutoColor),AppInfo.navbarAutoColor.toString()))
            add(EdListItem(2,App.getString(R.string.setup_ui_navbar_transparent),AppInfo.navbarTransparent.toString()))
            add(EdListItem(2,App.getString(R.string.功能界面窗口化),AppInfo.isFunctionWindowEnabled.toString()))
            // Label-only rows carry no value. 习惯 and shouye match no click or switch branch, so
            // tapping them changes nothing.
            add(EdListItem(8,App.getString(R.string.习惯)))
            add(EdListItem(2,App.getString(R.string.自动打开上次未正常关闭页面),AppInfo.autoCloseSearchTips.toString()))
            add(EdListItem(2,App.getString(R.string.setup_ui_fixedNav),AppInfo.fixedNavigation.toString()))
            add(EdListItem(5,App.getString(R.string.自定义导航)))
            add(EdListItem(5,App.getString(R.string.自定义菜单)))
            add(EdListItem(6,App.getString(R.string.隐藏按钮触发),navTouchModeNames[AppInfo.touchNavMode]))
            add(EdListItem(6,App.getString(R.string.翻页动画样式),pageAnimNames[AppInfo.pageAnim]))
            add(EdListItem(6,App.getString(R.string.翻页触发模式),pageTouchModeNames[AppInfo.pageTouchMode]))

            add(EdListItem(8,App.getString(R.string.shouye)))
            add(EdListItem(10,App.getString(R.string.homePath),AppInfo.homeUrl))
            add(EdListItem(10,App.getString(R.string.homeLogo),AppInfo.homeLogo))
            add(EdListItem(10,App.getString(R.string.homeBackImage),AppInfo.homeBackImage))
            add(EdListItem(2,App.getString(R.string.使用方形图标),AppInfo.首页使用方形图标.toString()))
            // re() is posted to the UI thread so the list is redrawn once, after every row has
            // been added on the worker thread.
            App.uiThread {
                re()
            }
        }

    }

}
