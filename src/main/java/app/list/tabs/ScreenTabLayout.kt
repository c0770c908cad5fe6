/*
 * Builds a vertical stack of tab rows from a text spec and turns the current selections into a
 * filled string. buildTabs reads one row per line: the first "+"-separated entry supplies the
 * row's placeholder and the rest become selectable tabs, and each tap selects a tab and then runs
 * the caller's callback. fillTemplate replaces each row's placeholder with the url of that row's
 * selected tab. A touch listener set on the layout reaches only rows built after it is set, so set
 * it before buildTabs.
 */
package app.list.tabs

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView

import app.ui.AppUtils2.dp2px
import app.ui.substringAfter
import app.ui.substringBefore
import com.chad.library.adapter.base.BaseQuickAdapter

@SuppressLint("ViewConstructor")
class ScreenTabLayout(context : Context) : LinearLayout(context){

    /**
     * Rows in build order, and fillTemplate substitutes in this order, so text inserted by one row
     * can still be matched by a later row's placeholder.
     */
    private val tabViews = mutableListOf<YListView>()
    /**
     * Kept so each row created by buildTabs gets the same listener as the layout itself.
     */
    private var touchListener : OnTouchListener? = null

    init {
        orientation = VERTICAL
        setPadding(0,dp2px(context, 5),0,0)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun buildTabs(data : String, callBack: () -> Unit){

        data.split("\n").forEach { lines ->
            if (org.apache.commons.lang3.StringUtils.isBlank(lines)) return@forEach
            val list = lines.split("+")
            // A row needs a placeholder entry plus at least one tab, so lines with fewer than two
            // "+" parts are skipped.
            if (list.size < 2) return@forEach

            val items = mutableListOf<IListItem>().let {
                list.forEach { item ->
                    if (org.apache.commons.lang3.StringUtils.isBlank(item)) return@forEach
                    item.run {
                        // An entry is split at "=" into two parts; without "=" the whole text is
                        // used for both.
                        if (item.contains("=")){
                            it.add(IListItem(substringBefore("="), substringAfter("=")))
                        } else {
                            it.add(IListItem(item,item))
                        }
                    }
                }
                it
            }

            // Blank entries were dropped above, so a line such as "a+ " passes the earlier size
            // check but ends up with one item and is skipped here.
            if (items.size < 2) return@forEach
            YListView(context).run {
                enableViewPager2 = true
                initAdapter(R.layout.item_screentab)
                // The first entry is not shown as a tab; its name becomes the text fillTemplate
                // searches for in this row.
                signt = items[0].name ?: ""
                setOnTouchListener(touchListener)
                for (i in 1 until items.size)
                    addItem(items[i])
                nAdapter!!.onItemClickListener = TabSelectListener(this, callBack)
                tabViews.add(this)
                nAdapter!!.minWidth = App.getColor(R.color.kuanlv)
                nAdapter!!.maxWidth = App.getColor(R.color.text)
                // Each row starts on its first tab, so fillTemplate has a selection before any
                // tap.
                setSelected(0)
                this@ScreenTabLayout.addView(this , LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(context,40)))
            }
        }
    }

    /**
     * 用当前所选项填充模板并返回
     * @return 模板为空时返回null
     * */
    fun fillTemplate(template : String?) : String?{
        if (org.apache.commons.lang3.StringUtils.isEmpty(template)) return null
        var src = template
        tabViews.forEach { view ->
            if (view.curSelectPos == -1) view.curSelectPos = 0
            // A row with no selection is reset to its first tab before being read.
            val item = view.getItem(view.curSelectPos)
            if (item != null)
                // Every occurrence of the placeholder is replaced. For example, template "q={t}"
                // with signt "{t}" and selected url "news" gives "q=news", and a null url removes
                // the placeholder.
                src = src!!.replace(view.signt, item.url ?: "")
        }
        return src
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(l: OnTouchListener) {
        touchListener = l
        super.setOnTouchListener(l)
    }


    class TabSelectListener (private val view : YListView, private val clickListener : () -> Unit) : BaseQuickAdapter.OnItemClickListener{
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            // The selection is updated before the callback runs, so a callback that calls
            // fillTemplate sees the new tab.
            this.view.setSelected(position)
            clickListener.invoke()
        }

    }
}
