/*
 * Handles taps on rows of the settings list by reading the tapped row's name and comparing it with
 * string resources in an if/else-if chain, so only the first matching branch runs and a name that
 * matches none does nothing. Most branches open a small radio dialog at the tap point, store the
 * picked index in AppInfo, and show the matching entry of a names array as the row's value. Other
 * branches open a text input or an image picker, or load an internal page through Manager and then
 * call the host's onOpenPageListener. Row names come from the same resources VueSetupUiItems uses
 * to build the list, so both files must use the same resource for each row.
 */
package cn.wellalix.page.local.setup

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.ui.AppUtils2
import d.a.page.list.setup.UiSetupPage as VueSetupUi

/**
 * The five names arrays are passed to redio_mini as the dialog options and are indexed by the
 * picked position p. The label shown on a row therefore matches the option the user picked.
 */
@Suppress("WeakerAccess")
class VueSetupUiItemClick(private val host: VueSetupUi,
                          private val listView: EdListView,
                          private val desktopIconNames:Array<String>,
                          private val nightModeNames:Array<String>,
                          private val pageAnimNames:Array<String>,
                          private val pageTouchModeNames:Array<String>,
                          private val touchNavModeNames:Array<String>): BaseQuickAdapter.OnItemClickListener {

    /**
     * The position i is used to read the row's name, to update that row's value, and to redraw
     * only that row.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {

        val manager = Manager

        // The name is read before the null-safe let below, and it is matched against getString
        // each time. A row is therefore found only while its name equals the resource text in the
        // current locale.
        val name = listView.itemList[i].name

        listView.itemList[i]?.let { item ->
            App.apply {

                //=桌面图标
                if (name == getString(R.string.桌面图标)){
                    // The dialog opens at the list's last recorded touch-down X and the tapped
                    // view's Y, so it appears next to the row that was tapped.
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { p ->
                        AppInfo.`桌面图标` = p

                        // setValue only changes the row's data, and refreshItem then redraws it.
                        // Without the second call the row would keep showing the old label until
                        // the next full refresh.
                        listView.getItem(i).setValue(desktopIconNames[p])
                        listView.refreshItem(i)
                    }, desktopIconNames)

                } else if(name == getString(R.string.夜间模式)){
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { p ->
                        AppInfo.nightMode = p
                        runOnBrowserActivity {
                            it.toggleOrientation()
                        }

                        listView.getItem(i).setValue(nightModeNames[p])
                        listView.refreshItem(i)
                    }, nightModeNames)

                } else if(name == getString(R.string.翻页动画样式)){
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { p ->
                        AppInfo.pageAnim = p
                        // The new animation is pushed to every window open now; nothing is applied
                        // when frame is null.
                        runOnBrowserActivity { ctx ->
                            ctx.frame?.windows?.forEach { ft ->
                                ft.mVp.setAnim(AppInfo.pageAnim)
                            }
                        }

                        listView.getItem(i).setValue(pageAnimNames[p])
                        listView.refreshItem(i)
                    }, pageAnimNames)

                } else if(name == getString(R.string.翻页触发模式)){
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { p ->
                        AppInfo.pageTouchMode = p

                        listView.getItem(i).setValue(pageTouchModeNames[p])
                        listView.refreshItem(i)
                    }, pageTouchModeNames)

                }


                else if (name == getString(R.string.homePath))
                    // The input is prefilled with the current home URL. The second callback
                    // argument is not used.
                    DiaUtils.inputWithTips(
                            getString(R.string.homePath), getString(R.string.tips_default2Null),
                            AppInfo.homeUrl, { td0, _ ->

                        // an empty input resets the home page to the built-in one
                        if (td0.isEmpty()) {
                            AppInfo.homeUrl = "m:home"
                        } else {
                            AppInfo.homeUrl = td0
                        }

                        // This branch redraws the row through nAdapter rather than refreshItem.
                        // When nAdapter is null, homeUrl is still stored but the row is not
                        // redrawn.
                        item.setValue(AppInfo.homeUrl)
                        listView.nAdapter?.notifyItemChanged(i)

                    })

                else if (name == getString(R.string.homeBackImage)){
                    // There are two options: index 0 opens the image picker, and any other index
                    // clears the background image.
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { v ->
                        if (v == 0) {
                            AppUtils.selectImage { path ->
                                AppInfo.apply {
                                    homeBackImage = "file://$path"

                                    // The reload is requested right after the new image is set,
                                    // before the row is updated.
                                    Manager.onReload()

                                    item.setValue(homeBackImage)
                                    // The picked image is also saved through AppUtils2 under the
                                    // key "info.homeBackImage".
                                    AppUtils2.putString("info.homeBackImage", homeBackImage)
                                    listView.nAdapter?.notifyItemChanged(i)
                                }

                            }

                        }else {
                            AppInfo.apply {
                                homeBackImage = ""

                                Manager.onReload()

                                item.setValue(homeBackImage)
                                listView.nAdapter?.notifyItemChanged(i)
                            }

                        }
                    }, arrayOf(getString(R.string.reSetup), getString(R.string.setNull)))
                }

                else if (name == getString(R.string.homeLogo)){
                    // Index 0 opens the picker, 1 stores "m:logo" and 2 stores an empty string.
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { v ->
                        when (v) {
                            // The picker reports its result later, so this case updates and
                            // redraws the row again inside its own callback once an image is
                            // chosen.
                            0 -> AppUtils.selectImage { path ->
                                AppInfo.homeLogo = "file://$path"
                                item.setValue(AppInfo.homeLogo)

                                listView.nAdapter?.notifyItemChanged(i)
                            }

                            1 -> AppInfo.homeLogo = "m:logo"
                            2 -> AppInfo.homeLogo = ""

                        }

                        // This runs right after the when block for every choice, so in case 0 it
                        // shows the logo value held before the picker returns.
                        item.setValue(AppInfo.homeLogo)
                        listView.nAdapter?.notifyItemChanged(i)
                    }, arrayOf(getString(R.string.customSelect), getString(R.string.name_default), getString(R.string.setNull)))
                }

                else if (name == getString(R.string.自定义菜单)){
                    // Each of the two custom-page rows loads an internal address and then notifies
                    // the host, which is handed control through onOpenPageListener.
                    manager.loadUrl("m:menusort")

                    host.onOpenPageListener?.invoke()
                }

                else if (name == getString(R.string.自定义导航)){
                    manager.loadUrl("m:naver")

                    host.onOpenPageListener?.invoke()
                }

                //隐藏按钮触发
                else if(name == getString(R.string.隐藏按钮触发)){

                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { p ->
                        AppInfo.touchNavMode = p

                        listView.getItem(i).setValue(touchNavModeNames[p])
                        listView.refreshItem(i)
                    }, touchNavModeNames)
                }

                else if(name == getString(R.string.主页上滑功能)){

                    // There are three options: 0 for free text, 1 for a preset list and 2 to
                    // clear.
                    DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), { p ->

                        when (p) {
                            // The typed text is stored exactly as entered, and an empty entry is
                            // also stored as empty.
                            0 -> DiaUtils.input(
                                    getString(R.string.自定义地址), AppInfo.homeSwipeFunction) { td0, _ ->
                                        AppInfo.homeSwipeFunction = td0
                                        listView.getItem(i).setValue(td0)
                                        listView.refreshItem(i)
                                    }

                            1 -> {
                                // Each IListItem pairs a label with a url, and only the url of the
                                // picked entry is stored. The pairs differ by the "dia:" or "m:"
                                // prefix on the same target.
                                val list = ArrayList<IListItem>()
                                list.add(IListItem("卡片(窗)","dia:card"))
                                list.add(IListItem("卡片(页)","m:card"))
                                list.add(IListItem("书签(窗)","dia:bookmark"))
                                list.add(IListItem("书签(页)","m:bookmark"))
                                list.add(IListItem("历史(窗)","dia:history"))
                                list.add(IListItem("历史(页)","m:history"))

                                // This second dialog opens at the same position as the first one
                                // and lists the preset entries.
                                DiaUtils.redio_mini(listView.nDownPositionX, UView.getY(view), list) { pos2 ->
                                    list[pos2]?.let {
                                        // A null url is stored and shown as an empty string.
                                        AppInfo.homeSwipeFunction = it.url ?: ""

                                        listView.getItem(i).setValue(it.url ?: "")
                                        listView.refreshItem(i)
                                    }

                                }
                            }

                            // Clearing stores and shows an empty string, the same value the
                            // free-text case would store for empty input.
                            2 -> {
                                AppInfo.homeSwipeFunction = ""
                                listView.getItem(i).setValue("")
                                listView.refreshItem(i)
                            }
                        }
                    }, arrayOf(getString(R.string.自定义), getString(R.string.推荐功能), getString(R.string.无功能)))
                }


            }
        }
    }

}
