/*
 * Routes a tap on one of the search screen's three lists by mode. Modes 0 and 1 select the tapped
 * engine from listEngine or listEngineQm through owner.setSelectedEngine with load on, so text
 * already typed is searched at once. Mode 2 puts the tapped tip's name into tdKeyword at the
 * current selection.
 */
package cn.wellalix.frame

import android.view.View

import app.ui.insertAt

import com.chad.library.adapter.base.BaseQuickAdapter

class EngineItemClick(private val mode: Int, private val owner:SearchFt) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (mode) {
            0 -> {

                val item = owner.listEngine.getItem(position)
                item?.let {
                    owner.setSelectedEngine(item.id,false,true)
                }
            }
            1 -> {
                val item = owner.listEngineQm.getItem(position)
                item?.let {
                    owner.setSelectedEngine(item.id,true,true)
                }
            }
            2 -> {
                val selection = owner.tdKeyword.selectionStart
                owner.tdKeyword.setText(insertAt(owner.tdKeyword.text.toString(),
                        owner.listUrlTips.getItem(position)?.name ?: "",
                        owner.tdKeyword.selectionStart,
                        owner.tdKeyword.selectionEnd))

                // The caret goes after the inserted text: with selectionStart 4 and tip "com", it
                // lands at 7.
                owner.tdKeyword.setSelection(selection + (owner.listUrlTips.getItem(position)?.name?:"").length)
            }
            else -> throw NullPointerException()
        }
    }
}
