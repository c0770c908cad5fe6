/*
 * Builds a vertical stack of selectable option rows from a text spec, then substitutes each row's
 * chosen value into a template string. Each non-empty spec line becomes one row whose ListView is
 * kept in listViews. Its tag is the placeholder text that fillSelectedValues later replaces. Rows
 * capture touchListener when they are created, so setOnTouchListener must be called before
 * addScreenTabs for the rows to receive it.
 */
package cn.wellalix.exten.qm.mou.list.list.or

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import app.ui.AppUtils2 as DisplayUtils
import app.ui.StringUtils as StrUtils
import app.util.text.isEmptyText
import app.util.text.isNullOrEmptyText

class QMNListScreen(context: Context) : LinearLayout(context) {

    var touchListener : OnTouchListener? = null
    /**
     * Kept in creation order; fillSelectedValues replaces tags in this order.
     */
    val listViews : MutableList<ListView> = mutableListOf()

    init {
        orientation = VERTICAL
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addScreenTabs(screenValue: String, clickListener : (() -> Unit)) {
        // 每行以 + 分隔：首项为替换标签，其余为 名称=值 的选项
        screenValue.split("\n").forEach {
            if (it.isEmptyText()) return@forEach
            val tl = it.split("+")
            // Example: "{sort}+Hot=hot+New=new" gives ListItem("{sort}","{sort}"),
            // ListItem("Hot","hot") and ListItem("New","new").
            if (tl.size >= 2) {
                val lis = mutableListOf<ListItem>()
                tl.forEach {
                    // If the leading part is empty, the first option takes the place of the tag.
                    if (it.isEmptyText()) return@forEach
                    if (it.contains("=")) {
                        lis.add(ListItem(StrUtils.getLeft(it, "=") ?: "",StrUtils.getRight(it, "=") ?: ""))
                    }else {
                        lis.add(ListItem(it, it))
                    }
                }
                // A line such as "{tag}+" has only the tag left after skipping empty parts, so no
                // row is built.
                if (lis.size <= 1) {
                    return@forEach
                }
                val view = inflate(context, R.layout.qm_list_screen_more, null)
                val listView = view.findViewById<ListView>(R.id.lv)
                listView.initList(R.layout.item_screentab, 1, true)
                listView.tag = lis[0].name ?: ""
                listView.setOnTouchListener(touchListener)
                // Index 0 is the tag entry, so only the later entries become selectable options.
                for (i in 1..lis.lastIndex) {
                    listView.addItem(lis[i])
                }
                listView.nAdapter!!.setOnItemClickListener(ItemSelectListener(listView, clickListener))
                listViews.add(listView)
                listView.nAdapter!!.selectedColor = App.getColor(R.color.kuanlv)
                listView.nAdapter!!.textColor = App.getColor(R.color.text)
                // Preselects the first option so fillSelectedValues has a value before any click.
                listView.setSelected(0)
                view.findViewById<View>(R.id.btnMore).setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        val scrollView = NestedScrollView(context)
                        scrollView.setBackgroundColor(App.getColor(R.color.back2))
                        val tagListView = TagListView(context)
                        tagListView.applyStyle(R.layout.item_screentab_tag)
                        // Shows every option of this row in a dialog as an alternative to
                        // scrolling the row.
                        tagListView.addItems(listView.list)
                        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                        val margin = DisplayUtils.dp2px(10)
                        params.setMargins(margin, margin, margin, margin)
                        scrollView.addView(tagListView, params)
                        DiaUtils.newView(scrollView) { dialog, _ ->
                            tagListView.setOnItemClickListener { _, position, _ ->
                                dialog.dismiss()
                                // A dialog pick dismisses the dialog and updates the same
                                // selection as a row click, then fires the same callback.
                                listView.setSelected(position)
                                clickListener()
                            }
                        }
                    }
                })
                val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 40))
                // Checked before addView, so only the first row added gets the top margin.
                if (childCount == 0) {
                    layoutParams.topMargin = DisplayUtils.dp2px(10)
                }
                addView(view,layoutParams)
            }
        }
    }

    // 用各列表当前选中项的值替换文本中对应的标签
    fun fillSelectedValues(text : String?) : String? {
        if (text.isNullOrEmptyText()) return null
        var msg = text
        listViews.forEach {
            // -1 means nothing is selected, so the first option is used and the selection is
            // stored.
            if (it.curSelect == -1) {
                it.curSelect = 0
            }
            val itme = it.getItem(it.curSelect)
            if (itme != null) {
                // Every occurrence of the tag is replaced. Later rows work on the already
                // substituted text: with "{sort}" on Hot, "q={sort}" becomes "q=hot".
                msg = msg!!.replace(it.tag.toString(), itme.msg)
            }
        }
        return msg
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(l: OnTouchListener) {
        // Stored so rows created later also get this listener; rows that already exist keep
        // whatever they captured.
        touchListener = l
        super.setOnTouchListener(l)

    }
}
