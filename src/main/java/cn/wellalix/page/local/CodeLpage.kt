/*
 * Shows a code string either as plain text in a TextView or as HTML or JSON lines in a
 * CodeFormatListView. setCode stores the string, then runs auto-detection through
 * App.runOnCurrentBrowser: HTML is chosen when Jsoup finds element children in the body, and plain
 * text otherwise. JSON is reached only through the format button. That button lists the three type
 * names, colors the current one, and passes the picked index back to applyFormatType. Each time a
 * highlighted view is shown, a long-press listener is bound that offers free selection or copying
 * of the pressed line.
 */
package cn.wellalix.page.local

import android.content.Context
import android.content.ClipboardManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.fileselect.adapter.JsonHighlighter
import app.pages.local.BaseFramePage
import app.ui.ids.ViewIds
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import app.ui.AppUtils2
import org.jsoup.Jsoup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CodeLpage(context: Context) : BaseFramePage(context) {

    private var code = ""
    /**
     * Index into formatTypeList of the shown format. It is briefly -1 while setCode's
     * auto-detection runs, then overwritten by the recursive call with 0 or 1.
     */
    var curFormatType = 0

    /**
     * Indices 0, 1 and 2 match the cases of applyFormatType, so a position picked in the menu can
     * be passed to it directly.
     */
    val formatTypeList = Array(3){
        if(it == 0){
            "TEXT"
        }else if(it == 1){
            "HTML"
        }else {
            "JSON"
        }
    }

    init {
        inflate(context, R.layout.lpage_code,this)
        findViewById<LinearLayout>(ViewIds.btnFormat).setOnClickListener({

            var items = ArrayList<IListItem>()

            formatTypeList.forEach {
                items.add(IListItem(it))
            }

            // Colors the current format in the menu, so curFormatType must be 0 to 2 here for the
            // index to be in range.
            items[curFormatType].color = App.getColor(R.color.select)

            val x = AppUtils2.getX(it)
            val y = AppUtils2.getY(it)
            DiaUtils.redio_mini(items,{
                applyFormatType(it)
            }, width = 120, x = x, y =  y)

        })
    }

    fun bindFormatLongClick(){
        // Replaces any earlier listener, since this runs each time HTML or JSON is applied.
        // Nothing is bound when the adapter is null.
        findViewById<CodeFormatListView>(ViewIds.codeformatView).nAdapter?.onItemLongClickListener = object : BaseQuickAdapter.OnItemLongClickListener{
            override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
                // The horizontal position comes from the list's recorded touch point and the
                // vertical one from the pressed row, so the menu opens near the finger.
                val x = findViewById<CodeFormatListView>(ViewIds.codeformatView).downX
                val y = AppUtils2.getY(view)
                val tips = arrayOf(App.getString(R.string.name_copy_free), App.getString(R.string.name_copy_code))
                var items = ArrayList<IListItem>()
                tips.forEach { items.add(IListItem(it)) }
                DiaUtils.redio_mini(items,{
                    when(it){
                        0 -> {
                            findViewById<CodeFormatListView>(ViewIds.codeformatView).selectText(position)
                        }
                        1 -> {
                            App.runOnCurrentBrowser {
                                var text = findViewById<CodeFormatListView>(ViewIds.codeformatView).getItemText(position)
                                // copy the item text to the clipboard
                                try {
                                    val clipboard = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    clipboard.text = text
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The toast appears even when the clipboard call throws, because
                                // it follows the catch.
                                App.toast(App.getString(R.string.tipsCopyComplete))
                            }

                        }
                    }
                }, width = 120, x = x, y =  y)
                return true

            }
        }
    }

    fun setCode(code:String){
        this.code = code
        App.runOnCurrentBrowser {
            applyFormatType(-1)
        }
    }

    fun applyFormatType(c:Int){
        this.curFormatType = c

        // Any non-text request on empty code falls back to text. For example, code "" with c = 2
        // recurses with 0 and shows an empty TextView.
        if(c != 0 && AppUtils2.isEmptyText(code)){
            applyFormatType(0)
            return
        }

        when(c){
            -1 -> {
                try{
                    val docx = Jsoup.parse(code)
                    // Jsoup wraps any input in a body, so plain text like "hello" yields only a
                    // text node and 0 children (text), while "<div>a</div>" yields one element
                    // child (HTML).
                    if(docx.body().children().size > 0){
                        applyFormatType(1)
                    }else applyFormatType(0)
                }catch (e:Exception){
                    applyFormatType(0)
                }
            }
            // plain text
            0 -> {
                // Text mode shows the generic format label rather than "TEXT".
                findViewById<TextView>(ViewIds.ttFormat).text = App.getString(R.string.format)
                findViewById<CodeFormatListView>(ViewIds.codeformatView).visibility = View.GONE
                findViewById<TextView>(ViewIds.ttCode).apply {
                    visibility = View.VISIBLE
                    text = code
                }
            }
            // html
            1 -> {
                findViewById<TextView>(ViewIds.ttFormat).text = formatTypeList[1]
                findViewById<CodeFormatListView>(ViewIds.codeformatView).apply {
                    setupAdapter(2)
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(ViewIds.ttCode).visibility = View.GONE
                findViewById<CodeFormatListView>(ViewIds.codeformatView).setData(JsonHighlighter.parseHtml(code))
                bindFormatLongClick()
            }
            // json
            2 -> {
                findViewById<TextView>(ViewIds.ttFormat).text = formatTypeList[2]
                findViewById<CodeFormatListView>(ViewIds.codeformatView).apply {
                    setupAdapter(1)
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(ViewIds.ttCode).visibility = View.GONE
                findViewById<CodeFormatListView>(ViewIds.codeformatView).setData(JsonHighlighter.parseJson(code))
                bindFormatLongClick()
            }
        }
    }
}
