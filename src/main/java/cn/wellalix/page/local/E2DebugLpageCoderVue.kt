/*
 * Shows a piece of source code either as editable plain text or as a formatted HTML or JSON list,
 * and reports the user's choice through callback. Assigning code runs applyFormat(-1). That call
 * picks HTML when Jsoup finds elements in the body, and falls back to TEXT otherwise. The chosen
 * mode decides whether ttCode or codeformatView is visible and what btnEnter does. The callback
 * gets null on cancel, or the chosen or edited text.
 */
package cn.wellalix.page.local

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import cn.nr19.u.utils.J
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.google.android.material.textfield.TextInputEditText
import app.fileselect.adapter.JsonHighlighter as CodeFormatter
import cn.nr19.u.utils.UUrl
import org.jsoup.Jsoup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class E2DebugLpageCoderVue(context: Context?): RelativeLayout(context) {

    /**
     * code
     */
    var code = ""
        set(v){
            field = v
            // Every assignment re-runs detection, even of unchanged text, so the view resets to
            // TEXT or HTML and drops any manual mode choice.
            App.withActivity {
                applyFormat(-1)
            }
        }

    lateinit var btnEnter: TextView
    lateinit var ttCode: TextInputEditText
    lateinit var ttFormat: TextView
    lateinit var codeformatView: CodeFormatListView

    init {
        inflate(context, R.layout.lpage_e2debug_coder,this)
        ttCode = findViewById(R.id.ttCode)
        codeformatView = findViewById(R.id.codeformatView)
        ttFormat = findViewById(R.id.ttFormat)
        btnEnter = findViewById(R.id.btnEnter)

        findViewById<View>(R.id.btnFormat).setOnClickListener {
            DiaUtils.redio_mini(ArrayList<IListItem>().apply {
                // One entry per formatTypeList name, in order, so the menu index passed back is
                // the same index applyFormat expects.
                formatTypeList.forEach {
                    add(IListItem(it))
                }
                /// 设置当前选中
                this[curFormatType].let {
                    // curFormatType is 0, 1 or 2 here, because a -1 call always ends by recursing
                    // into 0 or 1.
                    it.setColor(App.getColor(R.color.select))
                }
            }, UView.getX(it), UView.getY(it)){
                applyFormat(it)
            }
        }

        findViewById<View>(R.id.btnCancel).setOnClickListener {
            // Null tells the owner the user cancelled.
            callback?.invoke(null)
        }

        findViewById<TextView>(R.id.btnEnter).setOnClickListener {
            if (it is TextView){
                // The label doubles as the mode flag. In HTML or JSON mode it reads help and only
                // shows a hint. In TEXT mode it returns the edited text.
                if (it.text == App.getString(R.string.help)){
                    DiaUtils.showMessage("HTML或JSON模式下，长按需选取的源码即可进行操作！")
                }
                else{
                    callback?.invoke(ttCode.text.toString())
                }
            }
        }

    }

    var curFormatType = 0

    fun applyFormat(f:Int){
        // For -1 this is overwritten by the recursive call, so the stored value ends as the mode
        // actually shown.
        this.curFormatType = f;
        /// 猜测
        if (J.isEm(code) && f == -1){
            applyFormat(0)
            return
        }
        when(f){
            0-> {
                btnEnter.setText(R.string.confirm)
                ttFormat.setText(formatTypeList[0])
                codeformatView.visibility = GONE
                ttCode.visibility = VISIBLE

                // Edits made in ttCode stay there and do not change code.
                ttCode.setText(code)
            }
            1-> {
                btnEnter.setText(R.string.help)
                ttFormat.setText(formatTypeList[1])
                codeformatView.apply {
                    // The numbering of setupAdapter differs from formatTypeList: HTML passes 2
                    // and JSON passes 1.
                    setupAdapter(2)
                    visibility = VISIBLE
                    ttCode.visibility = View.GONE
                    setData(CodeFormatter.parseHtml(code))
                }
                // The listener goes on whatever nAdapter exists after setupAdapter. If nAdapter is
                // null, nothing is bound.
                bindLongClick()

            }
            2
            -> {
                btnEnter.setText(R.string.help)
                ttFormat.setText(formatTypeList[2])
                codeformatView.apply {
                    setupAdapter(1)
                    visibility = VISIBLE
                    ttCode.visibility = View.GONE
                    setData(CodeFormatter.parseJson(code))
                }
                bindLongClick()
            }
            -1-> {
                /// 当HTML文档有子元素　则直接解析
                try{
                    // A body with child elements is treated as HTML, and any parse failure falls back
                    // to TEXT.
                    if (Jsoup.parse(code).body().children().size > 0){
                        // Example: "<p>a</p>" has one body child, so HTML. Plain "hello" has only
                        // a text node and no elements, so TEXT. JSON is never chosen
                        // automatically.
                        applyFormat(1)
                    }
                    else{
                        applyFormat(0)
                    }
                }
                catch (e:Exception){
                    applyFormat(0)
                }
            }
        }
    }

    fun bindLongClick(){
        codeformatView.nAdapter?.let {
            it.onItemLongClickListener = object : BaseQuickAdapter.OnItemLongClickListener{
                override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
                    DiaUtils.redio_mini2(codeformatView.downX, UView.getY(view), arrayOf(
                        "选取此项源码",
                        "选取并新页调试"
                    )) {
                        when(it){
                            0->{
                                // Option 0 returns the pressed row's text to the owner as the
                                // picked code.
                                callback?.invoke(codeformatView.getItemText(position))
                            }
                            1->{
                                // Option 1 URL-encodes the row's text and loads it under the m:e2/
                                // prefix instead of returning it.
                                Manager.loadUrl("m:e2/" + UUrl.encodeUrl(codeformatView.getItemText(position), null))
                            }
                        }
                    }
                    return false
                }
            }
        }
    }

    /**
     * ShowCallback sets this before assigning code.
     */
    var callback:((String?)->Unit)? = null

    /**
     * The order must match applyFormat's cases: 0 TEXT, 1 HTML, 2 JSON.
     */
    val formatTypeList = arrayOf(
        "TEXT",
        "HTML",
        "JSON",
    )

}
