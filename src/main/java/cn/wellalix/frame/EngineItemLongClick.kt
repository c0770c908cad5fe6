/*
 * Handles a long press on the search screen's engine lists, with one shared instance per mode in
 * the companion. ENGINE_MANAGE (mode 0) loads "m:engine" and hides the search screen. ENGINE_INFO
 * (mode 1) only shows a message dialog. Neither reads the adapter or position.
 */
package cn.wellalix.frame

import android.view.View

import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager

import com.chad.library.adapter.base.BaseQuickAdapter

class EngineItemLongClick(private val mode: Int):BaseQuickAdapter.OnItemLongClickListener {

    companion object {
        val ENGINE_MANAGE = EngineItemLongClick(0)
        val ENGINE_INFO = EngineItemLongClick(1)
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
        when(mode) {
            0 -> {
                Manager.loadUrl("m:engine")
                App.runOnBrowserActivity { it.hideSearch() }
            }
            1 -> {
                DiaUtils.showMessage("这里仅列出带引擎的引擎进行快捷跳转搜索，并不能在这里修改轻站哦！")
            }
            else -> throw NullPointerException()
        }


        // Returning true consumes the long press, so no item click follows it.
        return true
    }
}
