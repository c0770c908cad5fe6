/*
 * Shows, on each click, a dialog listing the engines in config.mLv.list as tags. Picking a tag
 * closes the dialog and passes the tag's view, index and text to config.listener. The setup button
 * closes the dialog, opens the "m:engine" page and hides the browser's search view.
 */
package cn.wellalix.frame.search

import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.widget.TagListView
import cn.nr19.mbrowser.R
import ui.view.search.engine.SearchEngineList

// 点击后弹出全部搜索引擎的选择对话框
class SearchEngineAddClickListener(
        val config: SearchEngineList,
        val context: Context
        ):View.OnClickListener {

    override fun onClick(v: View?) {
        val view = View.inflate(context,R.layout.fx_search_engine_alldia,null)
        val btnSetup = view.findViewById<View>(R.id.btnSetup)
        // The visibility is set on every click, so a change to config.hideSetupBtn shows on the
        // next click.
        if(config.hideSetupBtn) btnSetup.visibility = View.GONE
        else btnSetup.visibility = View.VISIBLE
        DiaUtils.newView(view){ dia,ctx ->
            val taglistView = view.findViewById<TagListView>(R.id.taglistView)
            taglistView.setItemLayout(R.layout.fx_search_engine_alldia_item)
            taglistView.setNColorSelected(App.getColor(R.color.select))
            taglistView.setNColorNotSelected(App.getColor(R.color.name))
            taglistView.setList(config.mLv.list)
            taglistView.setOnItemClickListener { view, index, text ->
                dia.dismiss()
                // The dialog is dismissed before the listener runs, so with a null listener a tap
                // only closes it.
                config.listener?.invoke(view,index,text)
            }
            view.findViewById<View>(R.id.btnCancel).setOnClickListener {
                dia.dismiss()
            }
            view.findViewById<View>(R.id.btnSetup).setOnClickListener {
                dia.dismiss()
                Manager.loadUrl("m:engine")
                App.runWithBrowser { it.hideSearch() }
            }
        }

    }

}
