/*
 * Handles a long press on any engine item the same way, whatever the position: it opens the
 * "m:engine" page, hides the search view and returns true so the adapter treats the long press as
 * consumed.
 */
package cn.wellalix.frame.search

import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.Manager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

object SearchEngineItemLongClickListener : BaseQuickAdapter.OnItemLongClickListener {
    override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int): Boolean {
        Manager.loadUrl("m:engine")
        App.runWithBrowser { it.hideSearch() }
        return true
    }
}
