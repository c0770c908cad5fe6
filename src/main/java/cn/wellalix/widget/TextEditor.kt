/*
 * Provides a dialog page where the user edits text in an EditText; the complete button passes that
 * text to a callback, and the exit button only closes the page. The static show builds the page
 * and defers setup until the dialog reports its creation is complete, then shows it without
 * state-loss checks. inin wires the buttons, inflates the editor content, fills a tap-to-insert
 * tips list chosen by a TIPS_ constant, and attaches the content with setView.
 */
package cn.wellalix.widget

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.R
import cn.wellalix.dialog.DiaPage3
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UText
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView

/**
 * 通用文本编辑控件
 */
class TextEditor : DiaPage3()  {

    companion object {

        /**
         * Selects which tips ininTips shows. TIPS_TEXT, TIPS_JSON and any unlisted value hide the
         * tips box.
         */
        const val TIPS_E2 = 0
        const val TIPS_URL = 1
        const val TIPS_TEXT = 2
        const val TIPS_AD = 3
        const val TIPS_UA = 4
        const val TIPS_JSON = 5
        const val TIPS_REGEX = 6

        fun show(ctx:AppCompatActivity,name: String, defaultText: String?,listener:(String)->Unit){
            // Uses the TIPS_E2 tips.
            show(ctx,TIPS_E2,name,defaultText,listener)
        }

        /**
         * 调用
         */
        fun show(ctx:AppCompatActivity,tipsType:Int,name: String?,defaultText: String?,listener:(String)->Unit){
            val t = TextEditor()
            t.type(R.layout.diapage_b)
            // inin must wait for creation because it reads mView.
            t.setOnCreateCompleteEvent {
                // A null name falls back to the R.string.edit text.
                t.inin(name ?: ctx.getString(R.string.edit),tipsType, defaultText, listener)
            }
            t.showAllowingStateLoss(ctx.supportFragmentManager, null)
        }
    }

    /**
     * Set inside inin. hideTips and ininTips need it, so they must not run before inin.
     */
    lateinit var mRoot: View

    /**
     * 初始化
     */
    fun inin(name: String,type: Int,defaultText:String?,listener:(String)->Unit) {
        // These listeners read mRoot only when clicked, by which time it has been inflated below.
        mView.findViewById<TextView>(R.id.btnComplete).setOnClickListener {
            // Hides the soft keyboard before returning the text and closing.
            Fun.系统_隐藏输入法(ctx, mRoot.findViewById<EditText>(R.id.td), true)
            listener(mRoot.findViewById<EditText>(R.id.td).text.toString())
            dismiss()
        }
        mView.findViewById<ImageView>(R.id.btnExit).setOnClickListener {
            Fun.系统_隐藏输入法(ctx, mRoot.findViewById<EditText>(R.id.td), true)
            dismiss()
        }
        mRoot = View.inflate(ctx,R.layout.widget_texteditor,null)
        mRoot.findViewById<EditText>(R.id.td).setText(defaultText)
        mRoot.findViewById<YListView>(R.id.listTips).initAdapter(R.layout.item_search_tips)
        // Tapping a tip inserts its name into the EditText. A null name inserts an empty string.
        mRoot.findViewById<YListView>(R.id.listTips).nAdapter?.setOnItemClickListener { adapter, view, position ->
            UText.insert(mRoot.findViewById<EditText>(R.id.td), mRoot.findViewById<YListView>(R.id.listTips).getItem(position)!!.name ?: "")
        }
        ininTips(type)
        setName(name)
        setView(mRoot)
    }

    /**
     * 隐藏搜索提示
     */
    fun hideTips(){
        // GONE removes the box from layout rather than only hiding it.
        mRoot.findViewById<LinearLayout>(R.id.tipsbox).visibility = View.GONE
    }

    /**
     * 初始化搜索提示
     */
    fun ininTips(tipstype:Int){
        mRoot.findViewById<LinearLayout>(R.id.tipsbox).visibility = View.VISIBLE
        val ss = when(tipstype){
            TIPS_E2-> arrayOf(".", "(", ")", ",", "#","$", ".get(", ".t()", ".c()", ".json(",".bt()",".a(",
                ".href()", ".byt(",".tz(",".ty(", ".z(",".z2(", ".i(", ".or()", ".bt()",".th(##)",".d(",".en(",".ct(")
            TIPS_URL -> arrayOf("http://", "https://", "www.", ".cn", ".com",".",
                "/", "#URL#","#KEY#","#PN#",
                ".net",".xyz",".top")
            TIPS_UA -> arrayOf( "#PC", "#IE", "#IOS")
            TIPS_AD ->
                arrayOf("*", "^", "##", "|", "||", "@@", "[", "]","class","id","=","^","*","~","\"","'")
            TIPS_JSON -> null
            TIPS_REGEX->
                arrayOf("\\", "^", "$", ".", "*", "?","+","-", "|", "[", "]", "(", ")","{", "}","\\w","\\n",
                    "\\b","\\d","\\D","\\W","\\f","\\s","\\S","\\num")
            else -> null

        }
        // Each snippet is wrapped as an IListItem, and a null selection hides the box instead.
        if (ss != null) {
            val l = arrayListOf<IListItem>()
            ss.forEach {
                l.add(IListItem(it))
            }
            mRoot.findViewById<YListView>(R.id.listTips).setList(l)
        }else hideTips()
    }

}
