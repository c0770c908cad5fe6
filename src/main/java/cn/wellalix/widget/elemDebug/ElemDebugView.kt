/*
 * A debug panel over a web page that shows a selected element's markup either as plain text or as
 * a highlighted tree in HTML or JSON form, and turns a chosen element into an element-hiding rule.
 * Text comes in through setData, which fills the text view and, while the mode label reads "H" or
 * "J", re-parses it into the list. The label on buttonType acts as shared mode state: "H" is the
 * only mode that offers the rule-making menu items and lets makeAdRule run, and init starts in
 * "H". A rule is shown in an InputDialog, and what the user confirms goes to addAdRule, which
 * records it, hides matching elements on the page and stores it through AdFilterManager.
 */
package cn.wellalix.widget.elemDebug

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import cn.nr19.utils.android.UView
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import app.touch.CssSelectorUtil
import app.ad.filter.AdFilterManager
import app.ad.filter.AdRuleParser
import app.fileselect.InputDialog
import app.fileselect.adapter.JsonHighlighter
import app.fileselect.adapter.TipNode
import app.ui.escapeChars
import app.ui.findFirstGroups
import app.web.controller.WebController
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.view.list.i.IListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import app.ui.AppUtils2
import org.jsoup.Jsoup

class ElemDebugView(context: Context, val nListener: WebController) : FrameLayout(context) {

    /**
     * Bound to the six button ids by ButterKnife.bind in init, so it only fires after init has
     * inflated the layout.
     */
    @OnClick(R.id.buttonAd, R.id.btnExit, R.id.buttonType, R.id.buttonPatent, R.id.buttonFullScreen, R.id.buttonSelete)
    fun onClick(view: View) {
        when(view.id) {
            R.id.buttonAd -> {
                // Building a rule from the button needs the web view to be in element-debug state,
                // since the selector comes from whatever text textElem currently holds; otherwise
                // it shows a toast and stops.
                if(!nListener.webView.isElementDebugState) {
                    App.toast("请先选择需要屏蔽的元素")
                    return
                }
                val tv = findViewById<TextView>(R.id.textElem)

                //计算选择器
                val selector = CssSelectorUtil.buildSelector(tv.text.toString())
                if(AppUtils2.isEmptyText(selector.trim())) {
                    App.toast(App.getStringRes(R.string.tips_error))
                    return
                }

                //获取当前网页的host
                val host = nListener.getUrl()?.let{
                    val endIndex = it.indexOf("/", 8)
                    if (endIndex != -1) {
                        it.substring(0, endIndex)
                    } else {
                        it
                    }
                }

                val showStr = StringBuilder("|").append(host).append("##").append(selector).toString()

                App.runOnCurrentActivity {
                    // The text the user confirms, which may have been edited, is what reaches
                    // addAdRule, not showStr itself.
                    InputDialog.show(it, 3, "Add AdBlock Rule", showStr, { adRule ->
                        addAdRule(adRule)
                    })
                }

                return
            }
            R.id.btnExit -> {
                nListener.loadUrl(adRuleText)
            }
            R.id.buttonType -> {
                val nameList = arrayOf("TEXT","HTML","JSON")
                val nameListArrayList = arrayListOf<IListItem>()

                nameList.forEachIndexed{_,v ->
                    nameListArrayList.add(IListItem(v))
                }
                val x = UView.getX(view)
                val y = UView.getY(view)
                // The popup's callback gets the index of the chosen entry: 0 shows the raw text, 1
                // shows the HTML tree and 2 shows the JSON tree. The single-letter label it sets
                // is the mode that setData, makeAdRule and the long-press menu read later.
                val popupAction = RadioMiniAction(nameListArrayList, {
                    when(it) {
                        0 -> {
                            findViewById<TextView>(R.id.buttonType).text = "T"
                            findViewById<CodeFormatListView>(R.id.listElem).visibility = View.GONE
                            findViewById<TextView>(R.id.textElem).visibility = View.VISIBLE
                        }
                        1 -> {
                            findViewById<CodeFormatListView>(R.id.listElem).setupAdapter(2)
                            findViewById<TextView>(R.id.buttonType).text = "H"
                            findViewById<CodeFormatListView>(R.id.listElem).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.textElem).visibility = View.GONE

                            val text = findViewById<TextView>(R.id.textElem).text.toString()
                            // Jsoup.parse wraps the fragment in a full document, so the children
                            // of body() are the selected element's own nodes. Empty text clears
                            // the list with null rather than parsing.
                            val parseHtml:List<TipNode>? = if(AppUtils2.isEmpty(text)) null else JsonHighlighter.htmlChildren(null, Jsoup.parse(text).body())
                            findViewById<CodeFormatListView>(R.id.listElem).setData(parseHtml)
                        }
                        2 -> {
                            findViewById<CodeFormatListView>(R.id.listElem).setupAdapter(1)
                            findViewById<TextView>(R.id.buttonType).text = "J"
                            findViewById<CodeFormatListView>(R.id.listElem).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.textElem).visibility = View.GONE

                            val text = findViewById<TextView>(R.id.textElem).text.toString()
                            val parseHtml = JsonHighlighter.parseJson(text)
                            findViewById<CodeFormatListView>(R.id.listElem).setData(parseHtml)
                        }
                    }
                }, null,
                    120,x,y)
                App.runOnCurrentActivity(popupAction)
            }
            R.id.buttonPatent -> {
                nListener.reload()
            }
            R.id.buttonFullScreen -> {

                // 全屏
                nListener.pause()

            }
            R.id.buttonSelete -> {
                nListener.destroy()
            }
        }
    }


    /**
     * Collects every accepted rule, each followed by ";\n\n". Rules "a" and "b" give
     * "a;\n\nb;\n\n".
     */
    var adRuleText = ""

    /**
     * 添加规则，并在当前页面隐藏匹配的元素
     */
    fun addAdRule(adRule: String) {
        if (!AppUtils2.isEmpty(adRule)) {
            adRuleText += "${adRule};\n\n"
            // Hiding the elements and saving the rule both happen inside the parser's callback, so
            // a rule is stored only when parseRule invokes that callback with a parsed result.
            AdRuleParser.parseRule(adRule, {
                App.runOnCurrentActivity(WebUtils.HideElementRuleAction(it, nListener.webView))
                AdFilterManager.addRule(adRule)
            })
        }
    }

    /**
     * 添加广告拦截规则
     *
     * @param adPatentElem 是否是广告的父元素
     */
    fun makeAdRule(node: TipNode, adPatentElem: Boolean) {
        // Only tree nodes from the HTML view can carry markup that CssSelectorUtil can turn into a
        // selector, so any other mode returns at once.
        if(findViewById<TextView>(R.id.buttonType).text.toString() != "H") return
        App.runOnBrowserActivity {
            var selector = ""
            if(adPatentElem) {
                //由当前节点起逐级向上拼接父节点的选择器
                var current: TipNode? = node
                val rule = StringBuilder()

                // Walks up through the parents, putting each ancestor's selector in front with " >
                // ". A span.x inside div.ad gives "div.ad > span.x". The walk stops at the first
                // node whose selector is empty and keeps the chain built so far.
                while (current != null) {
                    val ruleItem = CssSelectorUtil.buildSelector(current.spanText.toString())
                    if (AppUtils2.isEmpty(ruleItem)) {
                        break
                    }
                    if (!rule.isEmpty()) {
                        rule.insert(0, " > ")
                    }
                    rule.insert(0, ruleItem)

                    current = current.parent
                }
                selector = rule.toString()
            } else {
                //计算选择器
                selector = CssSelectorUtil.buildSelector(node.spanText.toString())
                // When the node itself yields no selector, such as a text node, the parent's
                // selector is tried once instead.
                if(AppUtils2.isEmpty(selector)) {
                    if(node.parent != null) {
                        selector = CssSelectorUtil.buildSelector(node.parent!!.spanText.toString())
                    }
                }
            }

            // An empty result at this point means neither branch found a selector, so the user
            // gets the error toast and no dialog opens.
            if (AppUtils2.isEmpty(selector)) {
                App.toast(App.getStringRes(R.string.tips_error))
                return@runOnBrowserActivity
            }


            //获取当前网页的host
            val host = nListener.getUrl()?.let{
                val endIndex = it.indexOf("/", 8)
                if (endIndex != -1) {
                    it.substring(0, endIndex)
                } else {
                    it
                }
            }

            val showStr = StringBuilder("|").append(host).append("##").append(selector).toString()

            App.runOnCurrentActivity {
                InputDialog.show(it, 3, "Add AdBlock Rule", showStr, { adRule ->
                    addAdRule(adRule)
                })
            }
        }

    }

    /**
     * The raw text is always stored so that a later mode switch can re-parse it. The list is
     * rebuilt only in "H" or "J" mode, so in "T" mode it keeps its old contents.
     */
    fun setData(curr: String) {
        findViewById<TextView>(R.id.textElem).setText(curr)
        when(findViewById<TextView>(R.id.buttonType).text) {
            "H" -> {
                findViewById<CodeFormatListView>(R.id.listElem).setData(JsonHighlighter.parseHtml(curr))
            }
            "J" -> {
                findViewById<CodeFormatListView>(R.id.listElem).setData(JsonHighlighter.parseJson(curr))
            }
        }
    }

    fun setPatent(text: String) {
    }

    //修改预览选择按钮状态
    fun setSelectButtonState(select: Boolean) {
        // The button's colour shows the select flag: the select colour when true and the normal
        // text colour when false.
        App.runOnBrowserActivity {
            if(!select)
                AppUtils2.setTextColor(findViewById<TextView>(R.id.buttonSelete), App.getColor(R.color.text))
            else
                AppUtils2.setTextColor(findViewById<TextView>(R.id.buttonSelete), App.getColor(R.color.select))
        }
    }

    init {
        // Inflating has to come first, because ButterKnife.bind and every findViewById below look
        // up views from this layout.
        View.inflate(context, R.layout.page_web_element_debug,this)
        ButterKnife.bind(this,this)
        findViewById<TextView>(R.id.buttonType).text = "H"
        findViewById<CodeFormatListView>(R.id.listElem).setupAdapter(2)
        // A long press marks the item as selected and builds a menu. The HTML-only entries (edit,
        // hide, hide with ancestors) are added only in "H" mode.
        findViewById<CodeFormatListView>(R.id.listElem).nAdapter?.setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener { _,v, position ->
            findViewById<CodeFormatListView>(R.id.listElem).updateSelection(position)
            val nameList = arrayListOf<IListItem>()
            fun addListItem(txt: String) {
                nameList.add(IListItem(txt))
            }
            addListItem(App.getStringRes(R.string.name_copy_free))
            addListItem(App.getStringRes(R.string.name_copy_tag))

            if(findViewById<TextView>(R.id.buttonType).text.toString() == "H") {
                addListItem(App.getStringRes(R.string.edit)+"HTML")
                addListItem(App.getStringRes(R.string.adblock_hide_elem))
                addListItem(App.getStringRes(R.string.adblock_hide_elem)+"+")
            }
            // The popup is placed at the last touch X recorded by the list and at the pressed
            // item's Y.
            val x = findViewById<CodeFormatListView>(R.id.listElem).downX
            val y = UView.getY(v)
            val popupAction = RadioMiniAction(nameList, {
                val item = findViewById<CodeFormatListView>(R.id.listElem).getItem(position)
                if(item != null) {
                    // The chosen index is turned back into its label and compared against the
                    // string resources, so each action depends on the label text and not on its
                    // position in the menu.
                    val name = nameList[it].name
                    if (name == App.getStringRes(R.string.name_copy_free)) {
                        findViewById<CodeFormatListView>(R.id.listElem).selectText(position)
                    } else if (name == App.getStringRes(R.string.name_copy_tag)) {
                        // When the node has a key, that key is copied. Otherwise the tag name is
                        // pulled from the headline with "<(\\w*)", and element 1 of the returned
                        // groups is copied, so "<div class=a>" copies "div".
                        if (item.root.key != null) {
                            try {
                                (this@ElemDebugView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(item.root.key ?: "")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            App.toast("Copy-" + item.root.key)
                        } else {
                            val get =
                                item.headline.toString().findFirstGroups("<(\\w*)")
                                    ?: return@RadioMiniAction
                            if (get.size > 1) {
                                try {
                                    (this@ElemDebugView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(get[1] ?: "")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                App.toast("Copy-" + get[1])
                            }
                        }
                    }else if (name == App.getStringRes(R.string.edit)+"HTML") {
                        App.runOnCurrentActivity {  activity ->
                            InputDialog.show(activity,2,null,findViewById<CodeFormatListView>(R.id.listElem).getItemText(position))
                            {
                                // Line breaks are removed and single quotes escaped so that the
                                // edited HTML fits inside the single-quoted JavaScript string
                                // passed to mbrowser_element_editHtml.
                                val replace = it.trim().replace("\n", "").replace("\r", "")
                                nListener.webView.evaluateJavascript("mbrowser_element_editHtml('${replace.escapeChars("'")}')")
                            }
                        }
                    } else if (name == App.getStringRes(R.string.adblock_hide_elem)) {
                        // Both hide entries build the rule from the item's root node. The "+"
                        // entry passes true, so the selector covers the whole ancestor chain.
                        val nodeItem = findViewById<CodeFormatListView>(R.id.listElem).getItem(position) ?: return@RadioMiniAction
                        makeAdRule(nodeItem.root, false)
                    } else if (name == App.getStringRes(R.string.adblock_hide_elem)+"+") {
                        val nodeItem = findViewById<CodeFormatListView>(R.id.listElem).getItem(position)
                        if(nodeItem != null) makeAdRule(nodeItem.root, true)
                    }
                }
            },null,120,x,y)
            App.runOnCurrentActivity(popupAction)

            v.setOnTouchListener(null)
            // Returning true tells the adapter the long click was handled.
            return@OnItemLongClickListener true
        })
        // Matches the "H" default set above: the tree list is shown and the raw text view is
        // hidden.
        findViewById<CodeFormatListView>(R.id.listElem).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textElem).visibility = View.GONE
    }





}
