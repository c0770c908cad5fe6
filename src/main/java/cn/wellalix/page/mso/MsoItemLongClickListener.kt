/*
 * Shows a small choice menu when a result row is long-pressed, placed at the last touch x from
 * listData and the row view's y. Each choice index maps to one action on that row: open it the way
 * a tap does, load its url, copy the url, or hand it to another app. The choices that use the url
 * all check for an empty url first and show an invalid-address message instead.
 */
package cn.wellalix.page.mso

import android.view.View
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.USystem
import cn.nr19.utils.android.UView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

internal class MsoItemLongClickListener(val fragment: MsoFragment) : BaseQuickAdapter.OnItemLongClickListener {

    override fun onItemLongClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ): Boolean {

        val item = fragment.listData.getItem(position)

        // The labels follow the callback below, so the menu's choice indexes 0 to 4 must stay in
        // the same order as these strings.
        DiaUtils.redio_mini( fragment.listData.nDownPositionX, UView.getY(view).toFloat() ,{which ->
            when(which) {
                // Looks up the row again by position and opens it in the current window, exactly
                // as a tap does.
                0 -> fragment.openItem(fragment.listData.getItem(position),false)
                1 -> {
                    val url = OItemUtils.getValue(item.results,"url")
                    if(J.empty(url)) {
                        DiaUtils.text(App.getString(R.string.网址无效));
                    }else {
                        Manager.loadUrl(url!!)
                    }
                }
                2 -> {
                    var parms = ""
                    item.results.forEach {
                        parms += "${it.a} ： ${it.v} \n\n"
                    }
                }
                3 -> {
                    val url = OItemUtils.getValue(item.results,"url")
                    if(J.empty(url)) {
                        DiaUtils.text(App.getString(R.string.网址无效));
                    }else {
                        // Copies the url to the system clipboard, then shows a short confirmation.
                        USystem.copy(App.getCtx(), url)
                        App.echo(App.getString(R.string.已复制))
                    }
                }
                4 -> {
                    val url = OItemUtils.getValue(item.results,"url")
                    if(J.empty(url)) {
                        DiaUtils.text(App.getString(R.string.网址无效))
                    }else {
                        // Passes the url to UFile.open, so another installed app can handle it.
                        UFile.open(App.getCtx(),url)
                    }
                }
            }
        },
            App.getString(R.string.新页打开)
            ,App.getString(R.string.网页打开)
            ,App.getString(R.string.项目数据)
            ,App.getString(R.string.复制链接)
            ,App.getString(R.string.第三方应用))

        // Returning true consumes the long press, so no tap action follows it.
        return true
    }
}
